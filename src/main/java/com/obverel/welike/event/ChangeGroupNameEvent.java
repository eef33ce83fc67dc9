/*
 * Holds a group id and a group name, both set by the constructor.
 */
package com.obverel.welike.event;

public class ChangeGroupNameEvent {

    public String groupId;
    public String groupName;

    public ChangeGroupNameEvent(String groupId, String groupName){
        this.groupId = groupId;
        this.groupName = groupName;
    }
}
