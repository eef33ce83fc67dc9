/*
 * Gson-mapped gift entry with an id, a name, the media name, type and thumbnail, and a tipnum
 * count, all public and unchecked.
 */
package com.obverel.welike.model.biz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftTip implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("media_name")
	public String media_name;
	@SerializedName("media_type")
	public String media_type;
	@SerializedName("thumb_img")
	public String thumb_img;
	@SerializedName("tipnum")
	public int tipnum;
	@SerializedName("name")
	public String name;
}
