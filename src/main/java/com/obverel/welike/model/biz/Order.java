/*
 * Gson-mapped order from a buyer to a seller for one item, with price, quantity, total, status,
 * memo and delivery time. The created field is private and is read back through a getter that
 * normalizes it.
 */
package com.obverel.welike.model.biz;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Order implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("buyer_name")
	public String buyer_name;
	@SerializedName("seller_id")
	public long seller_id;
	@SerializedName("buyer_id")
    public long buyer_id;
	@SerializedName("seller_name")
	public String seller_name;
	@SerializedName("item_id")
	public String item_id;
	@SerializedName("item_name")
	public String item_name;
	@SerializedName("price")
	public int price;
	@SerializedName("quantity")
	public int quantity;
	/**
	 * Kept as sent, since nothing here derives it from price and quantity.
	 */
	@SerializedName("total")
	public int total;
	@SerializedName("status")
	public int status;
	@SerializedName("memo")
	public String memo;
	@SerializedName("created")
    private String created;
	@SerializedName("deliverytime")
	public String deliverytime;

	public Order() {
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreated() {
		// Parses created with the pattern yyyy-MM-dd HH:mm:ss and formats the Date back with the
		// same pattern, so matching text comes back in that form. Text after a matching start is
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
