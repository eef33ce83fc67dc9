/*
 * Adapts the listener handed to RtcRtmUtil.requestIEventListener to the application's
 * IEventListener, so engine events registered with the application reach the room screen. Each
 * callback passes its arguments unchanged to the wrapped listener.
 */
package com.obverel.welike.imp;

import com.solvonix.third.party.impl.RoomRtcIEventListener;
import com.obverel.welike.chats.common.IEventListener;

public class RtmClientImpl implements IEventListener {
    /**
     * Used directly by every callback, so it must be non-null before the wrapper is registered.
     */
    public RoomRtcIEventListener roomRtcIEventListener;

    public RtmClientImpl(RoomRtcIEventListener roomRtcIEventListener) {
        this.roomRtcIEventListener = roomRtcIEventListener;
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        roomRtcIEventListener.onRemoteVideoStateChanged(uid, state, reason, elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        roomRtcIEventListener.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        roomRtcIEventListener.onUserOffline(uid, reason);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        roomRtcIEventListener.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        roomRtcIEventListener.onUserEnableVideo(uid, enabled);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        roomRtcIEventListener.onUserMuteAudio(uid, muted);
    }

    @Override
    public void onUserEnableLocalVideo(int uid, boolean enabled) {
        roomRtcIEventListener.onUserEnableLocalVideo(uid, enabled);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        roomRtcIEventListener.onConnectionStateChanged(state, reason);
    }
}
