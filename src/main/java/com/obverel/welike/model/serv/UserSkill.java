/*
 * Serializable record of a user's skill application, with review fields such as status, referee,
 * checktime and appraisal, bound by Gson to JSON keys. The created time is private and read
 * through getCreated, which reformats it for display. VoiceService and SceneService extend this
 * class, so they inherit the same fields and formatting.
 */
package com.obverel.welike.model.serv;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserSkill implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("skill_id")
    public String skill_id;
    @SerializedName("skill_name")
    public String skill_name;
    @SerializedName("apply_name")
    public String apply_name;
    @SerializedName("introduce")
    public String introduce;
    @SerializedName("score")
    public float score;
    @SerializedName("skill_unit")
    public String skill_unit;
    @SerializedName("hasprice")
    public boolean hasprice;
    @SerializedName("status")
    public int status;
    @SerializedName("referee")
    public String referee;
    @SerializedName("checktime")
    public String checktime;
    @SerializedName("appraisal")
    public String appraisal;
    /**
     * Private, so reads go through getCreated and its formatting.
     */
    @SerializedName("created")
    private String created;


    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Parses created with the MM-dd HH:mm pattern and formats it back with the same pattern, so
     * "03-15 09:30" returns "03-15 09:30". Null or empty input returns an empty string, and any
     * exception from parsing is caught and also yields an empty string, so this never throws on
     * bad input.
     */
    public String getCreated() {
        String dataTime = "";
        if (!TextUtils.isEmpty(created)) {
            SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
            try {
                Date date = format1.parse(created);
                SimpleDateFormat format2 = new SimpleDateFormat("MM-dd HH:mm");
                dataTime = format2.format(date);
            } catch (Exception e) {
                dataTime = "";
            }
        }
        return dataTime;
    }
}
