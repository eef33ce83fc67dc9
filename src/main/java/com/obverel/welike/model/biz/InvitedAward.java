package com.obverel.welike.model.biz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * goldtotal stays 0 when the key is absent.
 */
public class InvitedAward implements Serializable {
	@SerializedName("user_id")
    public long user_id;
	@SerializedName("nickname")
	public String nickname;
	@SerializedName("headphoto")
	public String headphoto;
	@SerializedName("goldtotal")
	public int goldtotal;
}
