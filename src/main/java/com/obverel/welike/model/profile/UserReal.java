/*
 * Carries one user identity record as Gson reads it from JSON, Serializable and without logic;
 * status is a primitive int, so a missing key reads as 0.
 */
package com.obverel.welike.model.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserReal implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("realname")
    public String realname;
    @SerializedName("idtype")
    public String idtype;
    @SerializedName("idcard")
    public String idcard;
    @SerializedName("status")
    public int status;
    @SerializedName("created")
    public String created;
}
