/*
 * Plain data holder with a result code and two user id fields.
 */
package com.solvonix.third.party.model;

public class ChangeUserIdModel {

    public int code;
    public String uid;
    public String string_uid;
}
