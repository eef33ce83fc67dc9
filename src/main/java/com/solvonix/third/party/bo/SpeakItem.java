/*
 * One entry of a Speak event: a userUUID and its speak flag.
 */
package com.solvonix.third.party.bo;

public class SpeakItem {
    public String userUUID;
    public boolean speak;
}
