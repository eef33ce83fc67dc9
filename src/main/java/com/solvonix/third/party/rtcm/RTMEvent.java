/*
 * Base of every real-time message; Gson writes its type tag t under key "t".
 */
package com.solvonix.third.party.rtcm;

public class RTMEvent {
    private RTMessageType t;

    public RTMEvent(RTMessageType t) {
        this.t = t;
    }
}
