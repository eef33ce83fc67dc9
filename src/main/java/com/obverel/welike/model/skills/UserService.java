/*
 * Serializable Gson model of one service a user offers: its own id, an item id, owner and skill
 * ids, the applicant's name, a thumbnail, an integer price, a float average, an order count and an
 * introduction.
 */
package com.obverel.welike.model.skills;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//服务用户
public class UserService implements Serializable{

    /**
     * With this no-argument constructor, Gson leaves a field at its Java default (0, 0.0 or null)
     * when its key is missing from the JSON.
     */
    public UserService(){

    }

    @SerializedName("id")
    public long id;//该服务的ID

    @SerializedName("item_id")
    public long item_id;//项目ID

    @SerializedName("user_id")
    public long user_id;

    @SerializedName("skill_id")
    public String skill_id;

    @SerializedName("apply_name")
    public String apply_name;

    @SerializedName("thumb_img")
    public String thumb_img;

    @SerializedName("price")
    public int price;

    @SerializedName("average")
    public float average;

    @SerializedName("ordernum")
    public int ordernum;

    @SerializedName("introduce")
    public String introduce;
}
