/*
 * Carries one comment read by Gson from JSON and is Serializable. Every field but to_time is
 * public. to_time is private and is read only through getToTime, which parses and re-formats it,
 * so callers get a normalized time string or an empty one.
 */
package com.obverel.welike.model.posts;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Comment implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("post_id")
    public String post_id;
    @SerializedName("to_type")
    public String to_type;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("headphoto")
    public String headphoto;
    @SerializedName("or_text")
    public String or_text;
    @SerializedName("or_voice_name")
    public String or_voice_name;

    /**
     * Private, yet Gson still fills it by reflection from the to_time key; setToTime stores a
     * value unchanged.
     */
    @SerializedName("to_time")
    private String to_time;
    public void setToTime(String toTime){
        this.to_time = toTime;
    }

    /**
     * Parses to_time with a lenient yyyy-MM-dd HH:mm:ss format in the default time zone and prints
     * it back with the same pattern, so an hour written as 9 comes out as 09, and text after the
     * seconds is dropped.
     */
    public String getToTime(){
        // A null or empty value skips parsing and gives an empty string.
        if (!TextUtils.isEmpty(to_time)) {
            SimpleDateFormat sdfPlatform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date toTime = sdfPlatform.parse(to_time);
                // The output pattern matches the input, so the result differs from to_time only by
                // padding and range normalization.
                sdfPlatform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return sdfPlatform.format(toTime);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }
}
