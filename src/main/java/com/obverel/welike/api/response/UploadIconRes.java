package com.obverel.welike.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Icon upload response: BasicRes plus the icon string read from the JSON key icon.
 */
public class UploadIconRes extends BasicRes {

    @SerializedName("icon")
    public String icon;

    public String getIcon() {
        return icon;
    }
}
