/*
 * Gson-mapped progress entry attached to an order by order_id, with the posting user, optional
 * media fields and text content. The added time is private and is read back through a getter that
 * normalizes it.
 */
package com.obverel.welike.model.biz;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderTrack implements Serializable {
	@SerializedName("id")
    public long id;
	@SerializedName("order_id")
	public String order_id;
	@SerializedName("user_id")
    public long user_id;
	@SerializedName("media_type")
	public String media_type;
	@SerializedName("media_name")
	public String media_name;
	@SerializedName("media_zone")
	public String media_zone;
	@SerializedName("content")
	public String content;
	@SerializedName("added")
	private String added;

	public void setAdded(String added) {
		this.added = added;
	}

	public String getAdded() {
		// Parses added with the pattern yyyy-MM-dd HH:mm:ss and reformats it the same way, so
		// matching text returns in that form. Text after a matching start is dropped, and null,
		// empty or unparsable text gives "".
		if(!TextUtils.isEmpty(this.added)){
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = formater.parse(this.added);
				SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return formater1.format(date);
			} catch(Exception e) {
				return "";
			}
		}
		return "";
	}
}
