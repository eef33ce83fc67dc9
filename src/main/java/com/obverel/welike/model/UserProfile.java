/*
 * Extends UserLine with partner preferences (sex and an age range from need_minage to
 * need_maxage), self-description texts, a voice clip name and time, coordinates and other profile
 * attributes, all filled by Gson.
 */
package com.obverel.welike.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile extends UserLine {
	@SerializedName("need_sex")
	public String need_sex;
	@SerializedName("updated")
	public String updated;
	@SerializedName("need_minage")
	public int need_minage;
	@SerializedName("need_maxage")
	public int need_maxage;
	@SerializedName("seektags")
	public String seektags;
	@SerializedName("aboutme")
	public String aboutme;
	@SerializedName("voice_time")
	public String voice_time;
	@SerializedName("voice_name")
	public String voice_name;
	/**
	 * These are primitive doubles, so a missing lng or lat stays 0.0 rather than null.
	 */
	@SerializedName("lng")
	public double lng;
	@SerializedName("lat")
	public double lat;
	@SerializedName("capital")
	public String capital;
	@SerializedName("height")
	public String height;
	@SerializedName("education")
	public String education;
	@SerializedName("relationship")
	public String relationship;
	@SerializedName("income")
	public String income;
}
