/*
 * Event tagged RTMessageType.ChannelMessage that carries one text payload in its public field v.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class ChannelMessage extends RTMEvent {
    public String v;

    public ChannelMessage(String v){
        super(RTMessageType.ChannelMessage);
        this.v = v;
    }

}
