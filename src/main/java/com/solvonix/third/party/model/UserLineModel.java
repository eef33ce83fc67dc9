/*
 * Gson-mapped record of one user's profile and online-status fields, each bound to a JSON key
 * matching its field name. Two role checks read the roles string, and isSelect carries selection
 * state alongside the parsed data.
 */
package com.solvonix.third.party.model;

import com.google.gson.annotations.SerializedName;

public class UserLineModel {
    @SerializedName("id")
    public long id;
    @SerializedName("city")
    public String city;
    @SerializedName("lang")
    public String lang;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("line_ms")
    public long line_ms = 0;
    @SerializedName("line_status")
    public String line_status;
    @SerializedName("line_ago_time")
    public String line_ago_time;
    @SerializedName("rating")
    public int rating;
    @SerializedName("vipver")
    public int vipver;
    @SerializedName("roles")
    public String roles;
    @SerializedName("jobname")
    public String jobname;
    @SerializedName("username")
    public String username;
    @SerializedName("hot")
    public int hot;
    @SerializedName("signature")
    public String signature;
    @SerializedName("headphoto")
    public String headphoto;
    @SerializedName("sex")
    public String sex;
    @SerializedName("age")
    public int age;
    @SerializedName("fans")
    public int fans;
    @SerializedName("iscare")
    public int iscare;  //是否关注
    @SerializedName("charm")
    public int charm;   //魅力值
    @SerializedName("generous")
    public int generous; //富豪值
    @SerializedName("couple")
    public boolean couple;  //是否是情侣

    public boolean isSelect;

    /**
     * True only when roles equals "Actor" ignoring case, so "actor" matches too; a null roles
     * gives false without throwing, because the literal is the receiver.
     */
    public boolean isActor() {
        return "Actor".equalsIgnoreCase(roles);
    }

    /**
     * Same case-insensitive, null-tolerant check, against "Master".
     */
    public boolean isMaster() {
        return "Master".equalsIgnoreCase(roles);
    }
}
