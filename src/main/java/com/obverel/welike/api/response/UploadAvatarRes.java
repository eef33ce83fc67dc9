package com.obverel.welike.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Avatar upload response: BasicRes plus the headphoto string, bound explicitly to the JSON key
 * headphoto.
 */
public class UploadAvatarRes extends BasicRes {

    @SerializedName("headphoto")
    public String headphoto;

    public String getHeadphoto() {
        return headphoto;
    }
}
