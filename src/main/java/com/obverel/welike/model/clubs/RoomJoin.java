/*
 * Carries the outcome of joining a room: an allow status and message, the Room itself, whiteboard
 * room id and token, RTC user id and token, and an RtcShareScreen value. It is a plain bean with
 * no serialization annotations, so any JSON mapping by Gson matches the field names exactly, for
 * example allow_status and rtcShareScreen.
 */
package com.obverel.welike.model.clubs;

public class RoomJoin {

    private int allow_status;
    private String allow_msg;
    /**
     * The same Room model as elsewhere in this package, so its normalizing time getters apply here
     * too.
     */
    private Room room;

    private String whiteboard_room_token;
    private String whiteboard_room_id;
    /**
     * Held as a long, unlike the int allow_status, so ids beyond the int range are kept intact.
     */
    private long rtc_uid;
    private String rtc_token;
    private RtcShareScreen rtcShareScreen;


    public int getAllow_status() {
        return allow_status;
    }

    public void setAllow_status(int allow_status) {
        this.allow_status = allow_status;
    }

    public String getAllow_msg() {
        return allow_msg;
    }

    public void setAllow_msg(String allow_msg) {
        this.allow_msg = allow_msg;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public String getWhiteboard_room_token() {
        return whiteboard_room_token;
    }

    public void setWhiteboard_room_token(String whiteboard_room_token) {
        this.whiteboard_room_token = whiteboard_room_token;
    }

    public String getWhiteboard_room_id() {
        return whiteboard_room_id;
    }

    public void setWhiteboard_room_id(String whiteboard_room_id) {
        this.whiteboard_room_id = whiteboard_room_id;
    }

    public long getRtc_uid() {
        return rtc_uid;
    }

    public void setRtc_uid(long rtc_uid) {
        this.rtc_uid = rtc_uid;
    }

    public String getRtc_token() {
        return rtc_token;
    }

    public void setRtc_token(String rtc_token) {
        this.rtc_token = rtc_token;
    }

    public RtcShareScreen getRtcShareScreen() {
        return rtcShareScreen;
    }

    public void setRtcShareScreen(RtcShareScreen rtcShareScreen) {
        this.rtcShareScreen = rtcShareScreen;
    }
}
