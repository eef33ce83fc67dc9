/*
 * Event tagged RTMessageType.BanText whose public boolean v carries the ban flag.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class BanText extends RTMEvent {
    public boolean v;

    public BanText(boolean v){
        super(RTMessageType.BanText);
        this.v = v;
    }
}
