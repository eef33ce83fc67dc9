/*
 * Read-only holder for the result of creating a private room: the room's id, name and numeric
 * status, its owner, a creation string and an order id, exposed only through getters.
 */
package com.obverel.welike.model.room;

public class CreatePrivateModel {
    private String room_id;
    private String room_name;
    /**
     * An int; nothing here gives meaning to its values.
     */
    private int room_status;
    private String owner_id;
    /**
     * Kept as a raw string; nothing here parses it.
     */
    private String created;
    private String order_id;

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public int getRoom_status() {
        return room_status;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public String getCreated() {
        return created;
    }

    public String getOrder_id() {
        return order_id;
    }
}
