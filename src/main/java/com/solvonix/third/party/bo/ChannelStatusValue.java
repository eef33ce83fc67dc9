/*
 * Mutable payload for ChannelStatus: ban flag, rStatus, rMode and the uStates map.
 */
package com.solvonix.third.party.bo;

import java.util.HashMap;

public class ChannelStatusValue {
    public boolean ban;
    public RoomStatus rStatus;
    public ClassModeType rMode;
    public HashMap<String, String> uStates;
}
