/*
 * Gson-mapped profile of a chat contact. The eleven-argument constructor stamps near_date with the
 * current local time, while the twelve-argument one takes it as given. isActor derives a yes or no
 * from the roles text.
 */
package com.obverel.welike.chats.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Contact implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("username")
    public String username;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("headphoto")
    public String headphoto;

    @SerializedName("roles")
    public String roles;

    @SerializedName("lang")
    public String lang;

    @SerializedName("age")
    public int age;

    @SerializedName("sex")
    public String sex;

    @SerializedName("jobname")
    public String jobname;

    public Integer chatLimit;

    public boolean isActor() {
        // Matches the whole roles string ignoring case, so "actor" counts but "Actor,Admin" does
        // not. A null roles gives false, since equalsIgnoreCase returns false for null.
        return "Actor".equalsIgnoreCase(roles);
    }

    @SerializedName("relation")
    public String relation;

    @SerializedName("near_date")
    public String near_date;

    public Contact(String id,
                   String username,
                   String nickname,
                   String headphoto,
                   String roles,
                   String lang,
                   int age,
                   String sex,
                   String jobname,
                   int chatLimit,
                   String relation) {

        Date date = new Date(System.currentTimeMillis());
        // This local shadows the field of the same name and is copied into it at the end.
        String near_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(date);

        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.headphoto = headphoto;
        this.roles = roles;
        this.lang = lang;
        this.age = age;
        this.sex = sex;
        this.jobname = jobname;
        this.chatLimit = chatLimit;
        this.relation = relation;
        this.near_date = near_date;
    }

    public Contact(String id, String username, String nickname, String headphoto, String roles, String lang, int age, String sex, String jobname, int chatLimit, String relation, String near_date) {
        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.headphoto = headphoto;
        this.roles = roles;
        this.lang = lang;
        this.age = age;
        this.sex = sex;
        this.jobname = jobname;
        this.chatLimit = chatLimit;
        this.relation = relation;
        this.near_date = near_date;
    }
}
