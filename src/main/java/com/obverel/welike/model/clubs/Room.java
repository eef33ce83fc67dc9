/*
 * Describes one room as mapped by Gson from JSON keys of the same names, with owner details,
 * access flags, price and limit fields kept as received. Only the begin and end times are private:
 * their getters parse the stored text with the yyyy-MM-dd HH:mm pattern and format it back with
 * the same pattern, returning an empty string for missing or unparsable values.
 */
package com.obverel.welike.model.clubs;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Room implements Serializable {

    @SerializedName("room_id")
    public String room_id;

    @SerializedName("room_name")
    public String room_name;

    @SerializedName("room_type")
    public String room_type;

    @SerializedName("owner_name")
    public String owner_name;

    @SerializedName("created")
    public String created;

    @SerializedName("room_status")
    public int room_status;
    @SerializedName("room_icon")
    public String room_icon;
    @SerializedName("owner_icon")
    public String owner_icon;
    @SerializedName("limit")
    public int limit;
    @SerializedName("open_buyer")
    public boolean open_buyer;
    @SerializedName("open_subscriber")
    public boolean open_subscriber;
    @SerializedName("open_all")
    public boolean open_all;
    @SerializedName("open_fans")
    public boolean open_fans;
    @SerializedName("order_id")
    public String order_id;
    @SerializedName("ticket_price")
    public int ticket_price;
    @SerializedName("owner_id")
    public long owner_id;
    @SerializedName("hasrecord")
    public boolean hasrecord;
    /**
     * Kept raw as received; read it through getBegin_time, which normalizes it.
     */
    @SerializedName("begin_time")
    private String begin_time;
    @SerializedName("end_time")
    private String end_time;

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getBegin_time() {
        String createTimeFormatStr = "";
        if (!TextUtils.isEmpty(begin_time)) {
            // SimpleDateFormat is lenient by default and parse stops after the minutes, so the
            // round trip normalizes: a month of 13 rolls into the next year and a trailing seconds
            // part such as :30 is dropped.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date createTime = timeFormat.parse(begin_time);
                // Parsing and formatting both use the default time zone, so the hour is not
                // shifted by the round trip.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                createTimeFormatStr = dateFormat.format(createTime);
            } catch (Exception e) {
                // unparsable time yields an empty string
                createTimeFormatStr = "";
            }
        }
        return createTimeFormatStr;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time() {
        String createTimeFormatStr = "";
        if (!TextUtils.isEmpty(end_time)) {
            // Same normalization as getBegin_time, applied to end_time, with the same empty-string
            // result on failure.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date createTime = timeFormat.parse(end_time);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                createTimeFormatStr = dateFormat.format(createTime);
            } catch (Exception e) {
                // unparsable time yields an empty string
                createTimeFormatStr = "";
            }
        }
        return createTimeFormatStr;
    }

}
