/*
 * Serializable Gson model for one media entry of a skill, keyed by a numeric id and a string
 * us_id, with price, media type, time, name and thumbnail read from the JSON keys of the same
 * names.
 */
package com.obverel.welike.model.skills;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkillMedia implements Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("created")
    public String created;

    @SerializedName("us_id")
    public String us_id;

    @SerializedName("price")
    public int price;

    @SerializedName("media_type")
    public String media_type;

    @SerializedName("media_time")
    public String media_time;

    @SerializedName("media_name")
    public String media_name;

    @SerializedName("thumb_img")
    public String thumb_img;
}
