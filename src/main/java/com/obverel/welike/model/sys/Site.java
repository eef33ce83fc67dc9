/*
 * Serializable content entry for a channel, with id, user id, language, title, body and a created
 * string kept raw, each bound by Gson to its JSON key.
 */
package com.obverel.welike.model.sys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Site implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("channel")
    public String channel;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("lang")
    public String lang;
    @SerializedName("title")
    public String title;
    @SerializedName("body")
    public String body;
    @SerializedName("created")
    public String created;
}
