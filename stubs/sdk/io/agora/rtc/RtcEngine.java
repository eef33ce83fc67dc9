/*
 * Stand-in for Agora RTC 3.x io.agora.rtc.RtcEngine (audio/video device and renderer, not rebuilt): an engine
 * that keeps the settings it is given and answers through its handler on the main looper. joinChannel answers
 * onJoinChannelSuccess; engines of this process joined to the same channel name hear one another's
 * onUserJoined / onUserOffline (quit) and mute changes; leaveChannel answers onLeaveChannel. No media flows.
 * The getters at the end read the kept settings back (stand-in only).
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private int channelProfile;
    private boolean dualStream, videoEnabled, audioEnabled = true, localVideoEnabled = true, localAudioEnabled = true;
    private boolean localVideoMuted, localAudioMuted;
    private final Set<Integer> mutedRemoteVideo = new HashSet<>();
    private String logFile;
    private VideoEncoderConfiguration encoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private String channelName;
    private int uid;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * context and appId are ignored and any handler is taken; the SDK uses the app id to set up
     * the engine and can fail there.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    /** Leaves the channel of the last created engine and drops it. */
    public static synchronized void destroy() {
        if (instance != null) instance.leaveChannel();
        instance = null;
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    private interface Event {
        void on(IRtcEngineEventHandler h);
    }

    private void hear(Event e) {
        // Callbacks are posted to the main looper here; the SDK calls its handler on a thread of
        // its own, so handlers that touch views must still switch threads.
        if (handler != null) new Handler(Looper.getMainLooper()).post(() -> e.on(handler));
    }

    /**
     * The token and optionalInfo are never checked, and a zero uid is replaced by a random one
     * here rather than one assigned by the service.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (this.channelName != null) return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            if (channelName == null || channelName.isEmpty()) return -Constants.ERR_INVALID_ARGUMENT;
            int me = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            this.channelName = channelName;
            uid = me;
            joinedAt = System.currentTimeMillis();
            List<RtcEngine> others = channels.get(channelName);
            if (others == null) channels.put(channelName, others = new ArrayList<>());
            hear(h -> h.onJoinChannelSuccess(channelName, me, 0));
            for (RtcEngine o : others) {
                int other = o.uid;
                o.hear(h -> h.onUserJoined(me, 0));
                hear(h -> h.onUserJoined(other, 0));
            }
            others.add(this);
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channelName == null) return 0;
            List<RtcEngine> others = channels.get(channelName);
            others.remove(this);
            if (others.isEmpty()) channels.remove(channelName);
            int me = uid;
            for (RtcEngine o : others) o.hear(h -> h.onUserOffline(me, Constants.USER_OFFLINE_QUIT));
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
            hear(h -> h.onLeaveChannel(stats));
            channelName = null;
            uid = 0;
            return 0;
        }
    }

    private void tellOthers(Event e) {
        if (channelName == null) return;
        for (RtcEngine o : channels.get(channelName)) {
            if (o != this) o.hear(e);
        }
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (RtcEngine.class) {
            localVideoMuted = muted;
            int me = uid;
            tellOthers(h -> h.onRemoteVideoStateChanged(me,
                    muted ? Constants.REMOTE_VIDEO_STATE_STOPPED : Constants.REMOTE_VIDEO_STATE_STARTING,
                    muted ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED, 0));
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (RtcEngine.class) {
            localAudioMuted = muted;
            int me = uid;
            tellOthers(h -> h.onUserMuteAudio(me, muted));
        }
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) mutedRemoteVideo.add(uid);
        else mutedRemoteVideo.remove(uid);
        return 0;
    }

    /**
     * The path is only kept; no log is written.
     */
    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /** A canvas with no view unbinds the uid. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas.view == null) remoteCanvases.remove(canvas.uid);
        else remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public String getChannelName() { return channelName; }
    public int getUid() { return uid; }
    public boolean isLocalVideoEnabled() { return localVideoEnabled; }
    public boolean isLocalVideoMuted() { return localVideoMuted; }
}
