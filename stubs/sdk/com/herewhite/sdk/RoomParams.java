/* Stand-in for the whiteboard SDK's com.herewhite.sdk.RoomParams: which room to join, with its token. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.WindowParams;

public class RoomParams {
    private final String uuid;
    private final String roomToken;
    private WindowParams windowParams;

    public RoomParams(String uuid, String roomToken) {
        this.uuid = uuid;
        this.roomToken = roomToken;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public void setWindowParams(WindowParams windowParams) {
        this.windowParams = windowParams;
    }
}
