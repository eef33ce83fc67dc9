/*
 * Holds a public list of strings named rows; the nested RoomUser class has no members.
 */
package com.obverel.welike.model.room;

import java.util.List;

public class RoolAllUserModel {


    public List<String> rows;

    public static class RoomUser {
    }
}
