/*
 * Gson-mapped gift reward from a sender to an acceptor, with the gift id, price, quantity, total
 * and created text. sender_id is a long while acceptor_id is a string.
 */
package com.obverel.welike.model.biz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reward implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("sender_id")
    public long sender_id;
	@SerializedName("acceptor_id")
	public String acceptor_id;
	@SerializedName("gift_id")
	public String gift_id;
	@SerializedName("price")
	public int price;
	@SerializedName("quantity")
	public int quantity;
	@SerializedName("total")
	public int total;
	@SerializedName("created")
	public String created;
}
