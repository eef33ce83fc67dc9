/*
 * Event tagged RTMessageType.ClassMode whose field v holds Lecture or Interaction.
 */
package com.solvonix.third.party.bo;

import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMessageType;

public class ClassMode extends RTMEvent {
    public ClassModeType v;

    public ClassMode(ClassModeType v){
        super(RTMessageType.ClassMode);
        this.v = v;
    }

}
