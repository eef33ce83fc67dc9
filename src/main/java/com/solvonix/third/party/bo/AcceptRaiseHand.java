/*
 * Event tagged RTMessageType.AcceptRaiseHand that keeps its AcceptRaiseHandValue payload in the
 * private field v.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class AcceptRaiseHand extends RTMEvent {
    private AcceptRaiseHandValue v;

    public AcceptRaiseHand(AcceptRaiseHandValue v){
        super(RTMessageType.AcceptRaiseHand);
        this.v = v;
    }

}
