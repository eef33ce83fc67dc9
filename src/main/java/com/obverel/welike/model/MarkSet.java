/*
 * Gson-mapped record of how one user marks another, keyed by self_uid and peer_uid, with follow,
 * fan and block flags, a note name and a remind value, all public with no logic.
 */
package com.obverel.welike.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarkSet implements Serializable {
	@SerializedName("self_uid")
    public long self_uid;
	@SerializedName("peer_uid")
    public long peer_uid;
	@SerializedName("isCare")
	public boolean isCare;
	@SerializedName("isFans")
	public boolean isFans;
	@SerializedName("isBlock")
	public boolean isBlock;
	@SerializedName("notename")
	public String notename;
	@SerializedName("remind")
	public int remind;
}
