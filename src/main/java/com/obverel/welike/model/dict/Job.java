/*
 * Holds one localized dictionary entry read by Gson from lang, dict_id, dict_key, dict_value and
 * hot; dict_id is a String here, not a long.
 */
package com.obverel.welike.model.dict;

import com.google.gson.annotations.SerializedName;

public class Job {
    @SerializedName("lang")
    public String lang;
    @SerializedName("dict_id")
    public String dict_id;
    @SerializedName("dict_key")
    public String dict_key;
    @SerializedName("dict_value")
    public String dict_value;
    /**
     * The constructor never sets this, so a Job built in code keeps 0 until it is assigned.
     */
    @SerializedName("hot")
    public int hot;

    public Job(String lang, String dict_id, String dict_key, String dict_value) {
        this.lang = lang;
        this.dict_id = dict_id;
        this.dict_key = dict_key;
        this.dict_value = dict_value;
    }
}
