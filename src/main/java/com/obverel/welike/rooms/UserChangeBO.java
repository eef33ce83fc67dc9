/*
 * A write-only holder for sid, opid, appid and string_uid: each field has a setter, but the class
 * has no getters.
 */
package com.obverel.welike.rooms;

public class UserChangeBO {
    private String sid;
    private int opid;
    private String appid;
    private String string_uid;
    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setOpid(int opid) {
        this.opid = opid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setString_uid(String string_uid) {
        this.string_uid = string_uid;
    }
}
