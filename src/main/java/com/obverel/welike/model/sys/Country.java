package com.obverel.welike.model.sys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A row of the country list: its name and its dialling code (the zone sent with a mobile number).
 */
public class Country implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("city_code")
    private String city_code;

    public String getName() {
        return name;
    }

    public String getCityCode() {
        return city_code;
    }
}
