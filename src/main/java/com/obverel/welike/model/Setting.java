/*
 * Gson-mapped account settings for one user_id: contact fields, an integer online value and
 * several boolean switches, plus an updated string, all public and set directly with no checks.
 */
package com.obverel.welike.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Setting implements Serializable {
	@SerializedName("user_id")
    public long user_id;
	@SerializedName("mobile")
    public String mobile;
	@SerializedName("zone")
	public String zone;
	@SerializedName("online")
	public int online;
	@SerializedName("notrace")
	public boolean notrace;
	@SerializedName("followed_notification")
	public boolean followed_notification;
	@SerializedName("acceptmsg")
	public boolean acceptmsg;
	@SerializedName("acceptsound")
	public boolean acceptsound;
	@SerializedName("acceptshake")
	public boolean acceptshake;
	@SerializedName("updated")
	public String updated;
}
