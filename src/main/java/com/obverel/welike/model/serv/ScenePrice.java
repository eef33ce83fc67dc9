/*
 * Serializable record of a user's price for a skill, with the same fields and JSON keys as
 * MinPrice, each bound by Gson.
 */
package com.obverel.welike.model.serv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScenePrice implements Serializable {
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("skill_id")
    public String skill_id;
    @SerializedName("skill_name")
    public String skill_name;
    @SerializedName("skill_unit")
    public String skill_unit;
    /**
     * An int, so the price is a whole number.
     */
    @SerializedName("price")
    public int price;
    @SerializedName("created")
    public String created;
}
