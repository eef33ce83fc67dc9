/*
 * Gson-mapped snapshot of a user's counters, VIP state, coin and cash balances and online status.
 * isSync reports whether the snapshot holds real data.
 */
package com.obverel.welike.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSync implements Serializable {
	@SerializedName("updated")
    public String updated;
	@SerializedName("curkey")
    public String curkey;
	@SerializedName("user_id")
    public long user_id;
	@SerializedName("traces")
	public int traces;
	@SerializedName("fans")
	public int fans;
	@SerializedName("likes")
	public int likes;
	@SerializedName("charm")
	public int charm;
	@SerializedName("hot")
	public int hot;
	@SerializedName("generous")
	public int generous;
	@SerializedName("rating")
	public int rating;
	@SerializedName("couple")
	public boolean couple;
	@SerializedName("vipver")
	public int vipver;
	@SerializedName("isVip")
	public boolean isVip;
	@SerializedName("vipexpired")
	public String vipexpired;
	@SerializedName("goldnum")
	public int goldnum;
	@SerializedName("cashnum")
	public double cashnum;
	@SerializedName("exchangenum")
	public int exchangenum;
	@SerializedName("line_status")
	public String line_status;
	@SerializedName("line_ms")
    public long line_ms;
	@SerializedName("line_ago_time")
	public String line_ago_time;

    public boolean isSync() {
		// Gives true only when updated is non-empty and user_id is non-zero. A new object, with
		// updated null and user_id 0, gives false, and so does one with updated set but user_id
		// still 0.
		return this.updated != null && !TextUtils.isEmpty(this.updated) && this.user_id != 0;
	}

}
