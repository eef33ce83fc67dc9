/*
 * Holds one localized dictionary entry that Gson fills from the JSON keys lang, dict_id, dict_key
 * and dict_value; the constructor copies each argument into its field.
 */
package com.obverel.welike.model.dict;

import com.google.gson.annotations.SerializedName;

public class Relation {
    @SerializedName("lang")
    public String lang;
    /**
     * A long here, so JSON for this key must be a number or numeric string for Gson to parse it.
     */
    @SerializedName("dict_id")
    public long dict_id;
    @SerializedName("dict_key")
    public String dict_key;
    @SerializedName("dict_value")
    public String dict_value;

    public Relation(String lang, long dict_id, String dict_key, String dict_value) {
        this.lang = lang;
        this.dict_id = dict_id;
        this.dict_key = dict_key;
        this.dict_value = dict_value;
    }
}
