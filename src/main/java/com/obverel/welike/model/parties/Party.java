/*
 * Carries one party record exactly as Gson reads it from JSON, with no logic of its own. It
 * implements Serializable, so a whole instance can be written out and read back by Java
 * serialization. Times, prices and counts are stored as sent: times stay unparsed Strings and
 * status fields stay raw ints.
 */
package com.obverel.welike.model.parties;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Party implements Serializable {
    @SerializedName("party_id")
    public String party_id;
    @SerializedName("round_no")
    public String round_no;
    @SerializedName("owner_id")
    public long owner_id;
    @SerializedName("owner_name")
    public String owner_name;
    @SerializedName("owner_icon")
    public String owner_icon;
    @SerializedName("party_name")
    public String party_name;
    @SerializedName("party_icon")
    public String party_icon;
    /**
     * A raw int code; nothing in this class checks or names its values.
     */
    @SerializedName("party_status")
    public int party_status;
    /**
     * Kept as an unparsed String, like end_time, charge_start, charge_end and created, so any date
     * math needs parsing first.
     */
    @SerializedName("begin_time")
    public String begin_time;
    @SerializedName("end_time")
    public String end_time;
    @SerializedName("charge_type")
    public String charge_type;
    @SerializedName("charge_price")
    public int charge_price;
    @SerializedName("charge_status")
    public int charge_status;
    @SerializedName("charge_start")
    public String charge_start;
    @SerializedName("charge_end")
    public String charge_end;
    @SerializedName("limit")
    public int limit;
    @SerializedName("live_num")
    public int live_num;
    /**
     * iscare and isadded come as ints, while hasrecord below is a real boolean, so they are tested
     * differently.
     */
    @SerializedName("iscare")
    public int iscare;
    @SerializedName("isadded")
    public int isadded;
    @SerializedName("media_zone")
    public String media_zone;
    /**
     * A primitive boolean, so it reads false when the JSON has no hasrecord key.
     */
    @SerializedName("hasrecord")
    public boolean hasrecord;
    @SerializedName("party_type")
    public String party_type;
    @SerializedName("created")
    public String created;
}
