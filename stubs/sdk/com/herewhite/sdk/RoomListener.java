/* Stand-in for the whiteboard SDK's com.herewhite.sdk.RoomListener: room events, heard on the main looper. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public interface RoomListener {
    void onPhaseChanged(RoomPhase phase);

    void onKickedWithReason(String reason);

    void onRoomStateChanged(RoomState modifyState);

    void onCatchErrorWhenAppendFrame(long userId, Exception error);

    void onCanUndoStepsUpdate(long canUndoSteps);

    void onCanRedoStepsUpdate(long canRedoSteps);

    void onDisconnectWithError(Exception e);
}
