/*
 * Serializable description of an uploaded file: base URL, file name, display name, format, file
 * id, and thumbnail and full URLs. Its Gson keys are camelCase rather than the snake_case used by
 * most other models here.
 */
package com.obverel.welike.model.sys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileUrl implements Serializable {
    @SerializedName("baseUrl")
    public String baseUrl;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("formatType")
    public String formatType;
    @SerializedName("thumbUrl")
    public String thumbUrl;
    @SerializedName("fileID")
    public String fileID;
    @SerializedName("url")
    public String url;
    @SerializedName("thumbImg")
    public String thumbImg;

}
