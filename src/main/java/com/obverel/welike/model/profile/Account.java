/*
 * Carries one account record as Gson reads it from JSON, Serializable and without logic; activated
 * is a primitive boolean, so a missing key reads as false.
 */
package com.obverel.welike.model.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Account implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("acct_type")
    public String acct_type;
    @SerializedName("acct_no")
    public String acct_no;
    @SerializedName("acct_name")
    public String acct_name;
    @SerializedName("activated")
    public boolean activated;
    @SerializedName("created")
    public String created;

}
