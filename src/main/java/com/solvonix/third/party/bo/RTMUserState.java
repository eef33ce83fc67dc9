/*
 * Mutable user state record: a name plus isSpeak, camera and mic flags.
 */
package com.solvonix.third.party.bo;

public class RTMUserState {
    public String name;
    public boolean isSpeak;
    public boolean camera;
    public boolean mic;
}
