/*
 * Holds one localized dictionary entry read by Gson from lang, type, dict_id, dict_key and
 * dict_value, with dict_id kept as a String.
 */
package com.obverel.welike.model.dict;

import com.google.gson.annotations.SerializedName;

public class ServEnum {
    @SerializedName("lang")
    public String lang;
    /**
     * The constructor never sets this, so an instance built in code keeps null here until
     * assigned.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("dict_id")
    public String dict_id;
    @SerializedName("dict_key")
    public String dict_key;
    @SerializedName("dict_value")
    public String dict_value;

    public ServEnum(String lang, String dict_id, String dict_key, String dict_value) {
        this.lang = lang;
        this.dict_id = dict_id;
        this.dict_key = dict_key;
        this.dict_value = dict_value;
    }
}
