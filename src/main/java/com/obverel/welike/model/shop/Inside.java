/*
 * Record of an item in a shop, with code, language, titles, thumbnail, media location, rank and
 * sales total, bound by Gson to JSON keys. Unlike the serv and sys models, it is not Serializable.
 */
package com.obverel.welike.model.shop;

import com.google.gson.annotations.SerializedName;

public class Inside {
    @SerializedName("id")
    public String id;
    @SerializedName("shop_id")
    public String shop_id;
    @SerializedName("code")
    public String code;
    @SerializedName("lang")
    public String lang;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("thumb_img")
    public String thumb_img;
    @SerializedName("media_zone")
    public String media_zone;
    /**
     * rank and sell_total are doubles, so both may be fractional.
     */
    @SerializedName("rank")
    public double rank;
    @SerializedName("sell_total")
    public double sell_total;
}
