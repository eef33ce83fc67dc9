/*
 * Serializable skill definition with code, a status flag, language, name, caption, a has-price
 * flag and a unit, bound by Gson to JSON keys.
 */
package com.obverel.welike.model.sys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Skill implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("code")
    public String code;
    @SerializedName("status")
    public boolean status;
    @SerializedName("lang")
    public String lang;
    @SerializedName("name")
    public String name;
    @SerializedName("caption")
    public String caption;
    /**
     * The Java field is Hasprice, but the annotation keeps the JSON key as hasprice.
     */
    @SerializedName("hasprice")
    public boolean Hasprice;
    @SerializedName("unit")
    public String unit;
}
