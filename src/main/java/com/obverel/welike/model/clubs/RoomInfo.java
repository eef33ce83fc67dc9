/*
 * Pairs a Room with its list of RoomDoc entries; lacking SerializedName, Gson would match the keys
 * roomInfo and docs.
 */
package com.obverel.welike.model.clubs;

import java.util.List;

public class RoomInfo {

    private Room roomInfo;

    private List<RoomDoc> docs;

    public Room getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(Room room) {
        this.roomInfo = room;
    }

    public void setDocs(List<RoomDoc> docs) {
        this.docs = docs;
    }

    public List<RoomDoc> getDocs() {
        return docs;
    }

}
