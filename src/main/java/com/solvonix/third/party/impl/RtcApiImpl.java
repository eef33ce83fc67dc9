/*
 * Lazily created singleton that maps the RtcApi facade onto an RtcEngine taken from a
 * service-loaded RtcRtmClientImpl. init must run before the other methods. It loads the provider,
 * takes the provider's engine, registers the shared RTCEventHandler as the client's event
 * listener, and then applies the audio and video defaults. Listeners added through
 * addEventListener are stored in that handler, so they get events only while the handler is
 * registered; onClear unregisters it. Most other methods forward directly to the engine.
 */
package com.solvonix.third.party.impl;

import com.solvonix.third.party.rtc.RTCEventHandler;
import com.solvonix.third.party.rtc.RTCEventListener;
import com.solvonix.third.party.rtc.RtcApi;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ServiceLoader;

public class RtcApiImpl implements RtcApi {

    /**
     * The single instance, created on the first getDefault call.
     */
    private static RtcApiImpl rtcApi;


    /**
     * Created with the instance, so listeners can be added before init runs.
     */
    private RTCEventHandler mHandler = new RTCEventHandler();

    private RtcEngine rtcEngine;
    private RtcRtmClientImpl rtcRtmClient;

    private RtcApiImpl() {
    }

    public static RtcApiImpl getDefault() {
        if (rtcApi == null) {
            synchronized (RtcApiImpl.class) {
                if (rtcApi == null) {
                    rtcApi = new RtcApiImpl();
                }
            }
        }
        return rtcApi;
    }

    public void init() {

        try {
            // Uses the first provider found. If none is registered, next() throws
            // NoSuchElementException, which the catch below prints, and the engine field stays
            // unset.
            rtcRtmClient = ServiceLoader.load(RtcRtmClientImpl.class).iterator().next();
            rtcEngine = rtcRtmClient.getRtcEngine();
            rtcRtmClient.requestIEventListener(mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupVideoConfig();
    }

    private void setupVideoConfig() {
        // Audio is enabled, local audio and video capturing start disabled.
        rtcEngine.enableAudio();
        rtcEngine.enableLocalAudio(false);
        rtcEngine.enableLocalVideo(false);
        // Sets 640x480 at 15 fps with fixed landscape orientation; the bitrate argument is 0.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x480,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
    }


    @Override
    public RtcEngine rtcEngine() {
        return rtcEngine;
    }


    @Override
    public int joinChannel(String token, String channelId, int uid) {
        // The info argument is always an empty JSON object, and the engine's return code is passed
        // back unchanged.
        return rtcEngine.joinChannel(token, channelId, "{}", uid);
    }

    @Override
    public void leaveChannel() {
        rtcEngine.leaveChannel();
    }

    @Override
    public void setupLocalVideo(VideoCanvas canvas) {
        rtcEngine.setupLocalVideo(canvas);
    }

    @Override
    public void setupRemoteVideo(VideoCanvas canvas) {
        rtcEngine.setupRemoteVideo(canvas);
    }

    @Override
    public void addEventListener(RTCEventListener rtcEventListener) {
        mHandler.addListener(rtcEventListener);
    }

    @Override
    public void removeEventListener(RTCEventListener rtcEventListener) {
        mHandler.removeListener(rtcEventListener);
    }

    public RtcRtmClientImpl getRtcRtmClient() {
        return rtcRtmClient;
    }

    /**
     * Detaches the handler from the client so RTC events stop reaching added listeners; listeners
     * already in the handler are kept. This needs init to have set rtcRtmClient.
     */
    public void onClear() {
        rtcRtmClient.removeIEventListener(mHandler);
    }


}
