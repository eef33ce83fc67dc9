/*
 * Gson-mapped skill record that adds an integer price, a text zone, a thumbnail and a numeric type
 * flag to the fields it inherits from UserSkill.
 */
package com.obverel.welike.model.skills;

import com.google.gson.annotations.SerializedName;

public class CustomService extends UserSkill{

    public CustomService(){

    }

    @SerializedName("price")
    public int price;//回答提问悬赏价格

    @SerializedName("media_zone")
    public String media_zone;//文字

    @SerializedName("thumb_img")
    public String thumb_img;//图片

    @SerializedName("updown")
    public int updown;//自定义类型
}
