package com.obverel.welike.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Single-file upload response: BasicRes plus the url string read from the JSON key url.
 */
public class UploadSingleRes extends BasicRes {

    @SerializedName("url")
    public String url;

    public String getUrl() {
        return url;
    }
}
