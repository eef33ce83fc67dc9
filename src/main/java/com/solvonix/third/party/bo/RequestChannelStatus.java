/*
 * Event tagged RTMessageType.RequestChannelStatus; its package-private field v holds the room id,
 * the user id list and an RTMUserState.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class RequestChannelStatus extends RTMEvent {
    RequestChannelStatusValue v;

    public RequestChannelStatus(RequestChannelStatusValue v){
        super(RTMessageType.RequestChannelStatus);
        this.v = v;
    }

}
