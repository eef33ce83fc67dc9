/*
 * Event tagged RTMessageType.RoomStatus. Its payload type has the same simple name as this class,
 * so it is written fully qualified from the rtc package.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class RoomStatus extends RTMEvent {
    com.solvonix.third.party.rtc.RoomStatus v;

    public RoomStatus(com.solvonix.third.party.rtc.RoomStatus v){
        super(RTMessageType.RoomStatus);
        this.v = v;
    }

}
