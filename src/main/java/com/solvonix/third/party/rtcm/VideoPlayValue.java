/*
 * Payload of a video-play event: media url, position and action.
 */
package com.solvonix.third.party.rtcm;

public class VideoPlayValue {
    public String url;
    public int position;

    public VideoPlayType videoPlayType;
}
