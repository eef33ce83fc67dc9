/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.RoomPhase. */
package com.herewhite.sdk.domain;

public enum RoomPhase {
    connected, disconnected
}
