/*
 * Extends UserSkill with a media location, a thumbnail, an int price and an int updown value, all
 * bound to their JSON keys by Gson.
 */
package com.obverel.welike.model.serv;

import com.google.gson.annotations.SerializedName;

public class SceneService extends UserSkill {
    @SerializedName("media_zone")
    public String media_zone;
    @SerializedName("thumb_img")
    public String thumb_img;
    @SerializedName("price")
    public int price;
    @SerializedName("updown")
    public int updown;
}
