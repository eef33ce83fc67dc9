/*
 * Gson-mapped summary of one user, whose fields UserActor and UserProfile inherit. Two role checks
 * compare the roles string against fixed words, ignoring case.
 */
package com.obverel.welike.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLine implements Serializable {
	@SerializedName("id")
    public long id;
	@SerializedName("username")
	public String username;
	@SerializedName("nickname")
	public String nickname;
	@SerializedName("sex")
	public String sex;
	@SerializedName("age")
	public int age;
	@SerializedName("city")
	public String city;
	@SerializedName("lang")
	public String lang;
	@SerializedName("jobname")
	public String jobname;
	@SerializedName("signature")
	public String signature;
	@SerializedName("headphoto")
	public String headphoto;
	@SerializedName("fans")
	public int fans;
	@SerializedName("hot")
	public int hot;
	@SerializedName("iscare")
	public int iscare;
	@SerializedName("charm")
	public int charm;
	@SerializedName("generous")
	public int generous;
	@SerializedName("rating")
	public int rating;
	@SerializedName("vipver")
	public int vipver;
	@SerializedName("roles")
	public String roles;
	@SerializedName("line_status")
	public String line_status;
	@SerializedName("line_ms")
    public long line_ms;
	@SerializedName("line_ago_time")
	public String line_ago_time;
	@SerializedName("couple")
	public boolean couple;
	/**
	 * Carries no SerializedName, unlike the other fields, and starts false; neither role check
	 * reads it.
	 */
	public boolean isSelect;
	
    public boolean isActor() {
		// The literal comes first, so a null roles gives false instead of throwing, and "actor" or
		// "ACTOR" also match.
		return "Actor".equalsIgnoreCase(this.roles);
	}

	public boolean isMaster() {
		// Works the same way as isActor, so a user can never pass both checks at once.
		return "Master".equalsIgnoreCase(this.roles);
	}
}
