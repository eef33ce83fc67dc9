package com.obverel.welike.model.clubs;

/**
 * Screen-share data of a joined room (RoomJoin.rtcShareScreen); the app reads none of its fields.
 */
public class RtcShareScreen {
}
