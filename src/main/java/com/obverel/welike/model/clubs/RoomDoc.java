/*
 * Gson-mapped reference to a room document: its uuid, its type, and whether it is flagged for
 * preloading.
 */
package com.obverel.welike.model.clubs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomDoc implements Serializable {
    @SerializedName("doc_uuid")
    public String doc_uuid;

    @SerializedName("doc_type")
    public String doc_type;

    @SerializedName("is_preload")
    public boolean is_preload;
}
