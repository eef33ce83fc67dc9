/*
 * Serializable record of one service a user offers: skill, description, thumbnail, price, rating,
 * unit, order count and item id, each bound by Gson to its JSON key.
 */
package com.obverel.welike.model.serv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserService implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("skill_id")
    public String skill_id;
    @SerializedName("apply_name")
    public String apply_name;
    @SerializedName("introduce")
    public String introduce;
    @SerializedName("thumb_img")
    public String thumb_img;
    /**
     * price is an int and average a float, so ratings may be fractional while prices are whole.
     */
    @SerializedName("price")
    public int price;
    @SerializedName("average")
    public float average;
    @SerializedName("unit")
    public String unit;
    @SerializedName("ordernum")
    public int ordernum;
    @SerializedName("item_id")
    public long item_id;
}
