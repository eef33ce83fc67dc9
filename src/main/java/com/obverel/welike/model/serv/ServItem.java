/*
 * Serializable view of one service listing joined with its provider's profile, bound field by
 * field to JSON keys by Gson. Two helpers classify the provider by the roles string.
 */
package com.obverel.welike.model.serv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServItem implements Serializable {
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("jobname")
    public String jobname;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("age")
    public int age;
    @SerializedName("sex")
    public String sex;
    @SerializedName("roles")
    public String roles;
    @SerializedName("apply_name")
    public String apply_name;
    @SerializedName("introduce")
    public String introduce;
    @SerializedName("media_zone")
    public String media_zone;
    @SerializedName("online_time")
    public String online_time;
    @SerializedName("ordernum")
    public int ordernum;
    @SerializedName("average")
    public float average;
    @SerializedName("headphoto")
    public String headphoto;
    @SerializedName("item_id")
    public long item_id;
    @SerializedName("skill_id")
    public String skill_id;
    @SerializedName("thumb_img")
    public String thumb_img;
    @SerializedName("price")
    public int price;
    @SerializedName("unit")
    public String unit;


    /**
     * Compares without case, so "actor" or "ACTOR" also match. A null roles gives false rather
     * than an exception, because the constant is the receiver.
     */
    public boolean isActor() {
        return "Actor".equalsIgnoreCase(roles);
    }

    /**
     * Matches only when the whole roles string equals the word, ignoring case, so a combined value
     * such as "Actor,Master" matches neither helper.
     */
    public boolean isMaster() {
        return "Master".equalsIgnoreCase(roles);
    }

}
