package com.solvonix.third.party.bo;

/**
 * Payload of an AcceptRaiseHand event: whose raised hand is answered, and the answer.
 */
public class AcceptRaiseHandValue {
    public String userUUID;
    public boolean accept;
}
