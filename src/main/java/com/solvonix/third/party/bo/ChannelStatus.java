/*
 * Event tagged RTMessageType.ChannelStatus holding a ChannelStatusValue snapshot in its public
 * field v.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class ChannelStatus extends RTMEvent {
    public ChannelStatusValue v;

    public ChannelStatus(ChannelStatusValue v){
        super(RTMessageType.ChannelStatus);
        this.v = v;
    }

}
