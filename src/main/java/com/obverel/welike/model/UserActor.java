/*
 * Adds two photo fields to UserLine, and Gson fills the inherited and own keys alike.
 */
package com.obverel.welike.model;

import com.google.gson.annotations.SerializedName;

public class UserActor extends UserLine {
	@SerializedName("photo_type")
	public String photo_type;
	@SerializedName("photo_name")
	public String photo_name;

}
