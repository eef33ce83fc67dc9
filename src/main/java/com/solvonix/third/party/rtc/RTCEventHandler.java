/*
 * Relays each room RTC callback it receives to every registered RTCEventListener, in registration
 * order, with the arguments unchanged. Registration and dispatch can interleave because the list
 * is copy-on-write. Every callback uses the same loop, so a new event needs a method in
 * RTCEventListener and a matching relay loop here.
 */
package com.solvonix.third.party.rtc;

import com.solvonix.third.party.impl.RoomRtcIEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RTCEventHandler implements RoomRtcIEventListener {

    /**
     * Copy-on-write list. A listener added or removed during dispatch does not disturb the
     * for-each in progress, and dispatch on another thread sees a consistent snapshot.
     */
    private List<RTCEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * No duplicate check, so adding the same listener twice delivers every event to it twice.
     */
    public void addListener(RTCEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes only the first equal entry, so a listener added twice stays registered once;
     * removing an absent listener has no effect.
     */
    public void removeListener(RTCEventListener listener) {
        listeners.remove(listener);
    }


    /**
     * With no listeners the event is silently dropped. A listener that throws ends the loop, so
     * later listeners miss this event and the exception reaches the caller.
     */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        for (RTCEventListener listener : listeners) {
            listener.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }
    }

    public void onUserJoined(int uid, int elapsed) {
        for (RTCEventListener listener : listeners) {
            listener.onUserJoined(uid, elapsed);
        }
    }


    public void onUserOffline(int uid, int reason) {
        for (RTCEventListener listener : listeners) {
            listener.onUserOffline(uid, reason);
        }
    }


    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (RTCEventListener listener : listeners) {
            listener.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }


    public void onError(int err) {
        for (RTCEventListener listener : listeners) {
            listener.onError(err);
        }
    }


    public void onUserEnableVideo(int uid, boolean enabled) {
        for (RTCEventListener listener : listeners) {
            listener.onUserEnableVideo(uid, enabled);
        }
    }


    public void onUserMuteAudio(int uid, boolean muted) {
        for (RTCEventListener listener : listeners) {
            listener.onUserMuteAudio(uid, muted);
        }
    }


    public void onUserEnableLocalVideo(int uid, boolean enabled) {
        for (RTCEventListener listener : listeners) {
            listener.onUserEnableLocalVideo(uid, enabled);
        }
    }


    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        for (RTCEventListener listener : listeners) {
            listener.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }
    }


    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (RTCEventListener listener : listeners) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }


    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        for (RTCEventListener listener : listeners) {
            listener.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }
    }


    public void onConnectionStateChanged(int state, int reason) {
        for (RTCEventListener listener : listeners) {
            listener.onConnectionStateChanged(state, reason);
        }
    }
}
