/*
 * Gson-mapped description of one media item: its type, name, thumbnail image, time and zone
 * strings, all public and unchecked.
 */
package com.obverel.welike.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Media implements Serializable {
	@SerializedName("media_type")
	public String media_type;
	@SerializedName("media_name")
	public String media_name;
	@SerializedName("thumb_img")
	public String thumb_img;
	@SerializedName("media_time")
	public String media_time;
	@SerializedName("media_zone")
	public String media_zone;
}
