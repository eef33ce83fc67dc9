/*
 * Event tagged RTMessageType.Notice carrying a text payload in the private field v.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class Notice extends RTMEvent {
    private String v;

    public Notice(String v){
        super(RTMessageType.Notice);
        this.v = v;
    }

}
