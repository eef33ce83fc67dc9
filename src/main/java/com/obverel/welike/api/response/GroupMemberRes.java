/*
 * Member-list response holding a total count, one page of user rows and the group itself.
 */
package com.obverel.welike.api.response;

import com.obverel.welike.model.UserLine;

import java.util.List;

public class GroupMemberRes extends BasicRes {
    public int total;
    public List<UserLine> rows;
    public GroupRes group;
}
