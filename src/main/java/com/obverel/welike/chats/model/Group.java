/*
 * Gson-mapped group summary: channel id, icon, nickname, the count group_num, and is_owner held as
 * an int flag.
 */
package com.obverel.welike.chats.model;

import com.google.gson.annotations.SerializedName;

public class Group {

    @SerializedName("channel_id")
    public String channel_id;

    @SerializedName("channel_icon")
    public String channel_icon;

    @SerializedName("channel_nick")
    public String channel_nick;

    @SerializedName("group_num")
    public int group_num;

    @SerializedName("is_owner")
    public int is_owner;

    public Group(String channel_id, String channel_icon, String channel_nick, int group_num,int is_owner) {
        this.channel_id = channel_id;
        this.channel_icon = channel_icon;
        this.channel_nick = channel_nick;
        this.group_num = group_num;
        this.is_owner = is_owner;
    }
}
