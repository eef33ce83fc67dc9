/*
 * Event tagged RTMessageType.Speak carrying a list of SpeakItem entries, each pairing a user id
 * with a speak flag.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

import java.util.List;

public class Speak extends RTMEvent {
    public List<SpeakItem> v;

    public Speak(List<SpeakItem> v) {
        super(RTMessageType.Speak);
        this.v = v;
    }

}
