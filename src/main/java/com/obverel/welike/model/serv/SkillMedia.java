/*
 * A Media with id and us_id added, which lets ServDetail put attachments directly into its Media
 * list.
 */
package com.obverel.welike.model.serv;

import com.google.gson.annotations.SerializedName;
import com.obverel.welike.model.Media;

public class SkillMedia extends Media {
    @SerializedName("id")
    public long id;
    @SerializedName("us_id")
    public String us_id;
}
