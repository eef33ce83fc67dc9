/*
 * Plain group details whose field names match the JSON keys they are read from.
 */
package com.obverel.welike.api.response;

public class GroupRes {

    public String channel_id;
    public String channel_icon;
    public String channel_nick;
    public int group_num;
    public int is_owner;
}
