/*
 * Callback contract for RTC room events, with one method for each event that RTCEventHandler
 * relays. Implementors receive the uid, state, reason and elapsed values exactly as the handler
 * was given them. Every method must be implemented, since none has a default body.
 */
package com.solvonix.third.party.rtc;

public interface RTCEventListener {

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onError(int err);

    void onUserEnableVideo(int uid, boolean enabled);

    void onUserMuteAudio(int uid, boolean muted);

    void onUserEnableLocalVideo(int uid, boolean enabled);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    void onConnectionStateChanged(int state, int reason);

}
