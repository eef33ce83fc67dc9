/*
 * Skill record that extends UserSkill with media type, time, name and zone strings read from the
 * matching JSON keys.
 */
package com.obverel.welike.model.skills;

import com.google.gson.annotations.SerializedName;

public class VoiceService extends UserSkill {

    @SerializedName("media_type")
    public String media_type;

    @SerializedName("media_time")
    public String media_time;

    @SerializedName("media_name")
    public String media_name;//语音

    @SerializedName("media_zone")
    public String media_zone;//视频
}
