/*
 * Profile settings record that Gson fills from the JSON key named in each SerializedName; being
 * Serializable, it can be put into intents or bundles.
 */
package com.obverel.welike.model.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Setting implements Serializable {
    /**
     * Keys missing from the JSON leave Java defaults: false, 0 or null.
     */
    @SerializedName("acceptmsg")
    public boolean acceptmsg;
    @SerializedName("acceptshake")
    public boolean acceptshake;
    @SerializedName("acceptsound")
    public boolean acceptsound;
    @SerializedName("followed_notification")
    public boolean followed_notification;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("notrace")
    public boolean notrace;
    @SerializedName("online")
    public int online;
    @SerializedName("updated")
    public String updated;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("zone")
    public String zone;
}
