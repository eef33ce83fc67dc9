/*
 * Carries one post record as Gson reads it from JSON and is Serializable, so it can be passed
 * whole by Java serialization. Several fields use boxed Integer, which stays null when the JSON
 * omits the key, while primitive fields default to 0. Count fields mix types: likeNum is an
 * Integer but giftNum and commentNum are Strings.
 */
package com.obverel.welike.model.posts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Post implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("headphoto")
    public String headphoto;
    @SerializedName("jobname")
    public String jobname;
    @SerializedName("media_type")
    public String media_type;
    /**
     * Boxed, so it is null when absent; unboxing it into an int then throws a
     * NullPointerException.
     */
    @SerializedName("status")
    public Integer status;
    @SerializedName("media_zone")
    public String media_zone;
    @SerializedName("location")
    public String location;
    @SerializedName("thumb_img")
    public String thumb_img;
    @SerializedName("media_name")
    public String media_name;
    @SerializedName("media_time")
    public String media_time;
    /**
     * Primitive, so a missing key reads as 0, unlike the boxed open_status and open_limit.
     */
    @SerializedName("open_method")
    public int open_method;    // 可见模式
    @SerializedName("open_status")
    public Integer open_status;  // 可见状态
    @SerializedName("open_limit")
    public Integer open_limit;    // 可见范围
    @SerializedName("created")
    public String created;
    @SerializedName("payload")
    public String payload;


    /**
     * Kept as a String, as is commentNum, so it must be parsed before any arithmetic.
     */
    @SerializedName("giftNum")
    public String giftNum;
    @SerializedName("isLike")
    public Integer isLike;
    @SerializedName("likeNum")
    public Integer likeNum;
    @SerializedName("commentNum")
    public String commentNum;

}
