/*
 * Read-only result of joining a room: the nested Room with its name and id, plus the whiteboard
 * room id and token and the RTC user id and token that come with it. There are no setters and the
 * fields are private, so from outside they can only be filled by reflection, for example by a JSON
 * mapper.
 */
package com.obverel.welike.model.room;

public class JoinRoomResultModel {

    private Room room;
    private String whiteboard_room_token;
    private String whiteboard_room_id;
    private String rtc_uid;
    private String rtc_token;

    public Room getRoom() {
        return room;
    }

    public String getWhiteboard_room_token() {
        return whiteboard_room_token;
    }

    public String getWhiteboard_room_id() {
        return whiteboard_room_id;
    }

    public String getRtc_uid() {
        return rtc_uid;
    }

    public String getRtc_token() {
        return rtc_token;
    }


    /**
     * Nested rather than flattened, so the room name and id sit one level below the tokens in the
     * parsed data.
     */
    public static class Room {

        private String room_name;
        private String room_id;

        public String getRoom_name() {
            return room_name;
        }

        public String getRoom_id() {
            return room_id;
        }
    }
}
