/*
 * Event wrapping one VideoPlayValue, tagged with the VideoPlay message type.
 */
package com.solvonix.third.party.rtcm;

public class VideoState extends RTMEvent {
    public VideoState(VideoPlayValue v) {
        super(RTMessageType.VideoPlay);
        this.v = v;
    }

    public VideoPlayValue v;
}
