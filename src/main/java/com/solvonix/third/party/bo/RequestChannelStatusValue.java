/*
 * Payload of RequestChannelStatus: roomUUID, a userUUIDs list and one RTMUserState.
 */
package com.solvonix.third.party.bo;

import java.util.List;

public class RequestChannelStatusValue {
    public String roomUUID;
    public List<String> userUUIDs;
    public RTMUserState user;
}
