/*
 * Serializable gift definition with id, language, name, an int price, media type and name, and a
 * thumbnail, each bound by Gson to its JSON key.
 */
package com.obverel.welike.model.sys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gift implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("lang")
    public String lang;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;
    @SerializedName("media_type")
    public String media_type;
    @SerializedName("media_name")
    public String media_name;
    @SerializedName("thumb_img")
    public String thumb_img;
}
