/*
 * Gson-mapped record of one coin entry for a user, with business type and id, amount, status and
 * text fields. The created time is private and is read back through a getter that normalizes it.
 */
package com.obverel.welike.model.biz;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Goldcoin implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("user_id")
    public long user_id;
	@SerializedName("biz_type")
	public String biz_type;
	@SerializedName("biz_id")
	public String biz_id;
	@SerializedName("amount")
	public int amount;
	@SerializedName("memo")
	public String memo;
	@SerializedName("status")
	public int status;
	@SerializedName("summary")
	public String summary;
	@SerializedName("created")
	private String created;

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreated() {
		// Parses created with the pattern yyyy-MM-dd HH:mm:ss and formats it again with the same
		// pattern, so matching text comes back in that form. Text after a matching start is
		// dropped, and null, empty or unparsable text gives "".
		if(!TextUtils.isEmpty(this.created)){
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = formater.parse(this.created);
				SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return formater1.format(date);
			} catch(Exception e) {
				return "";
			}
		}
		return "";
	}
}
