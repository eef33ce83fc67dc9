/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.RoomState: the part of the room's state that changed. */
package com.herewhite.sdk.domain;

public class RoomState {
    private final MemberState memberState;

    public RoomState(MemberState memberState) {
        this.memberState = memberState;
    }

    public MemberState getMemberState() {
        return memberState;
    }
}
