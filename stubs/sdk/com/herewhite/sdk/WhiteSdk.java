/*
 * Stand-in for the whiteboard SDK's com.herewhite.sdk.WhiteSdk (a web rendering engine, not rebuilt): joinRoom
 * answers on the main looper with a Room bound to the WhiteboardView, or catchEx when the room uuid or token
 * is missing.
 */
package com.herewhite.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.SDKError;

public class WhiteSdk {
    private final WhiteboardView view;
    private final WhiteSdkConfiguration configuration;
    private Room room;

    public WhiteSdk(WhiteboardView view, Context context, WhiteSdkConfiguration configuration) {
        this.view = view;
        this.configuration = configuration;
    }

    public void joinRoom(RoomParams params, RoomListener listener, Promise<Room> promise) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(params.getUuid()) || TextUtils.isEmpty(params.getRoomToken())) {
                promise.catchEx(new SDKError("room uuid and room token are required"));
                return;
            }
            room = new Room(params.getUuid(), view, listener);
            view.room = room;
            view.invalidate();
            if (listener != null) listener.onPhaseChanged(RoomPhase.connected);
            promise.then(room);
        });
    }

    /** Lets go of the room; the room itself stays connected until disconnect. */
    public void releaseRoom() {
        room = null;
    }
}
