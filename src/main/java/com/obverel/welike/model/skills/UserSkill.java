/*
 * Serializable Gson base model for a user's skill entry, extended by CustomService and
 * VoiceService, that holds ids, name, a pricing flag, status, applicant, unit, review fields and a
 * score. The creation time is kept private and is read through getCreated. That method parses the
 * raw text with the pattern MM-dd HH:mm and formats it again with the same pattern. It returns an
 * empty string when the value is null, empty or cannot be parsed.
 */
package com.obverel.welike.model.skills;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

//先锋项目列表
public class UserSkill implements Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("user_id")
    public long user_id;

    @SerializedName("skill_id")
    public String skill_id;

    @SerializedName("skill_name")
    public String skill_name;

    @SerializedName("hasprice")
    public boolean hasprice;

    @SerializedName("status")
    public int status;

    @SerializedName("apply_name")
    public String apply_name;
    //项目申请人姓名

    @SerializedName("skill_unit")
    public String skill_unit;

    @SerializedName("checktime")
    public String checktime;

    @SerializedName("referee")
    public String referee;//推荐人

    @SerializedName("introduce")
    public String introduce;//服务介绍

    @SerializedName("appraisal")
    public String appraisal;//打赏介绍

    @SerializedName("score")
    public float score;//用户评分

    @SerializedName("created")
    private String created;

    public void setCreated(String value){
        created = value;
    }

    public String getCreated(){
        if(TextUtils.isEmpty(created))
            return "";

        // Parsing is lenient by default. "03-15 09:30" comes back unchanged, but an out-of-range
        // month such as "13-01 00:00" rolls over and is returned as "01-01 00:00".
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        try {
            Date date = df.parse(created);
            df = new SimpleDateFormat("MM-dd HH:mm");
            return df.format(date);
        }
        catch (Exception e){
            // unparsable date falls through to an empty result
        }
        return "";
    }
}
