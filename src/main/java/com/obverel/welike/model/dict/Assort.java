/*
 * Holds one localized dictionary entry that Gson fills from the JSON keys lang, dict_key and
 * dict_value; unlike the other dictionary classes it has no id field.
 */
package com.obverel.welike.model.dict;

import com.google.gson.annotations.SerializedName;

public class Assort {
    @SerializedName("lang")
    public String lang;
    @SerializedName("dict_key")
    public String dict_key;
    @SerializedName("dict_value")
    public String dict_value;

    public Assort(String lang, String dict_key, String dict_value) {
        this.lang = lang;
        this.dict_key = dict_key;
        this.dict_value = dict_value;
    }
}
