/*
 * Pairs an int type code with a group id, both public and mutable.
 */
package com.obverel.welike.chats.model;

public class NoticeGroupModel {

    public int type;
    public String groupId;

    public NoticeGroupModel(int type, String groupId) {
        this.type = type;
        this.groupId = groupId;
    }
}
