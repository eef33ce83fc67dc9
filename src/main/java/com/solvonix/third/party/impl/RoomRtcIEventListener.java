/*
 * Callback contract for real-time room events: errors, connection state, joining a channel, remote
 * users joining or going offline, and changes to remote audio and video. RtcApiImpl registers its
 * RTCEventHandler through this interface, so that handler must implement it.
 */
package com.solvonix.third.party.impl;

public interface RoomRtcIEventListener {

    void onError(int err);

    void onConnectionStateChanged(int state, int reason);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onUserMuteAudio(int uid, boolean muted);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onUserEnableVideo(int uid, boolean enabled);
    void onUserEnableLocalVideo(int uid, boolean enabled);
}
