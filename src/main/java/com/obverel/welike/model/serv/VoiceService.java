/*
 * Extends UserSkill with a media zone, type, time and name, each bound by Gson to its JSON key.
 */
package com.obverel.welike.model.serv;

import com.google.gson.annotations.SerializedName;

public class VoiceService extends UserSkill {
    @SerializedName("media_zone")
    public String media_zone;
    @SerializedName("media_type")
    public String media_type;
    @SerializedName("media_time")
    public String media_time;
    @SerializedName("media_name")
    public String media_name;
}
