/*
 * Event tagged RTMessageType.CancelHandRaising; the constructor hands the type to RTMEvent and
 * keeps the boolean in v.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class CancelHandRaising extends RTMEvent {
    private boolean v;

    public CancelHandRaising(boolean v){
        super(RTMessageType.CancelHandRaising);
        this.v = v;
    }
}
