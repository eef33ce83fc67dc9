/*
 * Serializable Gson model that pairs a user id and a skill id with that skill's name, unit,
 * creation text and integer price, each read from the JSON key of the same name.
 */
package com.obverel.welike.model.skills;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkillPrice implements Serializable {

    @SerializedName("user_id")
    public long user_id;

    @SerializedName("skill_id")
    public String skill_id;

    @SerializedName("skill_name")
    public String skill_name;

    @SerializedName("skill_unit")
    public String skill_unit;

    @SerializedName("created")
    public String created;

    @SerializedName("price")
    public int price;
}
