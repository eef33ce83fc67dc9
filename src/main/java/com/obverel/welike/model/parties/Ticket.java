/*
 * Carries one ticket record as Gson reads it from JSON. Unlike Party it is not Serializable. Its
 * party_id and round_no are Strings of the same type as the matching Party fields.
 */
package com.obverel.welike.model.parties;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Ticket {
    @SerializedName("ticket_id")
    public long ticket_id;
    @SerializedName("buyer_id")
    public long buyer_id;
    /**
     * Stored as a Date, so Gson must parse the JSON text with the date format of the Gson instance
     * in use; a value in another format fails the whole parse.
     */
    @SerializedName("buy_time")
    public Date buy_time;
    @SerializedName("charge_type")
    public String charge_type;
    @SerializedName("coin_total")
    public int coin_total;
    @SerializedName("pay_action")
    public int pay_action;
    @SerializedName("pay_status")
    public int pay_status;
    /**
     * Unlike buy_time, enter_time and over_time stay raw Strings.
     */
    @SerializedName("round_no")
    public String round_no;
    @SerializedName("enter_time")
    public String enter_time;
    @SerializedName("over_time")
    public String over_time;
    @SerializedName("party_id")
    public String party_id;

}
