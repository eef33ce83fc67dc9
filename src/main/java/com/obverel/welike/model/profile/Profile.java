/*
 * Carries a user's profile as Gson reads it from JSON, Serializable and without logic. Most
 * attributes, including height, income and city, are plain Strings kept as sent. Numeric fields
 * are primitives, so a missing key reads as 0 and cannot be told apart from a real zero.
 */
package com.obverel.welike.model.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Profile implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("age")
    public int age;
    @SerializedName("sex")
    public String sex;
    @SerializedName("height")
    public String height;
    @SerializedName("income")
    public String income;
    @SerializedName("capital")
    public String capital;
    @SerializedName("education")
    public String education;
    @SerializedName("jobname")
    public String jobname;
    @SerializedName("aboutme")
    public String aboutme;
    @SerializedName("relationship")
    public String relationship;
    @SerializedName("city")
    public String city;
    @SerializedName("signature")
    public String signature;
    /**
     * Nothing here checks that need_minage is at most need_maxage; both default to 0 when absent.
     */
    @SerializedName("need_maxage")
    public int need_maxage;
    @SerializedName("need_minage")
    public int need_minage;
    @SerializedName("need_sex")
    public String need_sex;
    @SerializedName("seektags")
    public String seektags;
    @SerializedName("voice_name")
    public String voice_name;
    @SerializedName("voice_time")
    public String voice_time;
    /**
     * Primitive doubles, so a profile with no location reads as 0.0, 0.0, the same as a real point
     * at those coordinates.
     */
    @SerializedName("lat")
    public double lat;
    @SerializedName("lng")
    public double lng;
    @SerializedName("updated")
    public String updated;


}
