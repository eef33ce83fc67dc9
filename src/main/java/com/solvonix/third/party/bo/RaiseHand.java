/*
 * Event tagged RTMessageType.RaiseHand that stores one boolean payload in field v.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class RaiseHand extends RTMEvent {
    private boolean v;

    public RaiseHand(boolean v){
        super(RTMessageType.RaiseHand);
        this.v = v;
    }

}
