/*
 * Contract for joining and leaving a channel, binding local and remote video canvases, registering
 * event listeners and exposing the underlying RtcEngine.
 */
package com.solvonix.third.party.rtc;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public interface RtcApi {

    int joinChannel(String token, String channelName, int uid);

    void leaveChannel();

    void setupLocalVideo(VideoCanvas videoCanvas);

    void setupRemoteVideo(VideoCanvas videoCanvas);

    void addEventListener(RTCEventListener listener);

    void removeEventListener(RTCEventListener listener);

    RtcEngine rtcEngine();

}
