/*
 * Serializable record of a user's fees per period (monthly, quarterly and yearly) plus a trial
 * monthly fee, with a currency key and scheme strings. Gson binds each field to its JSON key.
 */
package com.obverel.welike.model.serv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class PeriodPrice implements Serializable {
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("monthly_fee")
    public float monthly_fee;
    @SerializedName("quarterly_fee")
    public float quarterly_fee;
    @SerializedName("yearly_fee")
    public float yearly_fee;
    @SerializedName("scheme")
    public String scheme;
    @SerializedName("price_type")
    public String price_type;
    @SerializedName("period_type")
    public String period_type;
    /**
     * An int flag rather than a boolean, so it takes whatever integer the JSON carries.
     */
    @SerializedName("active")
    public int active;
    @SerializedName("curkey")
    public String curkey;
    @SerializedName("trymonthly_fee")
    public float trymonthly_fee;
    /**
     * A Date, so Gson must be able to parse the incoming value with its date handling, or
     * deserialization fails.
     */
    @SerializedName("saved")
    public Date saved;
}
