/*
 * Declares the callbacks in three groups. The first carries channel and media events keyed by an
 * int uid, with RTC state and reason codes. The next carries peer presence as a map. The last
 * carries call invitations: the LocalInvitation methods follow a call this side sent, and the
 * RemoteInvitation methods follow a call received from a peer.
 */
package com.obverel.welike.chats.common;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

import java.util.Map;

/**
 * The RTC, RTM and call events that EngineEventListener hands to the screen that registered
 * last. Every callback has an empty default, so a screen overrides only the ones it uses.
 */
public interface IEventListener {

    default void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    default void onUserJoined(int uid, int elapsed) {
    }

    default void onUserOffline(int uid, int reason) {
    }

    default void onConnectionStateChanged(int state, int reason) {
    }

    default void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    default void onUserEnableVideo(int uid, boolean enabled) {
    }

    default void onUserMuteAudio(int uid, boolean muted) {
    }

    default void onUserEnableLocalVideo(int uid, boolean enabled) {
    }

    /**
     * Keys are peer ids and values are the presence codes reported by the RTM SDK.
     */
    default void onPeersOnlineStatusChanged(Map<String, Integer> map) {
    }

    /**
     * Fires when the peer's client has received this side's invitation, before it accepts or
     * refuses.
     */
    default void onLocalInvitationReceived(LocalInvitation localInvitation) {
    }

    default void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
    }

    default void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
    }

    default void onLocalInvitationCanceled(LocalInvitation localInvitation) {
    }

    /**
     * errorCode is the RTM SDK's code for why the invitation could not be delivered or answered.
     */
    default void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
    }

    default void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
    }

    default void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
    }

    default void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
    }

    default void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
    }
}
