/*
 * Pairs a channel id with an int number, both given to the constructor.
 */
package com.obverel.welike.event;

public class ChannelMemberUpdateEvent {
    public String channelId;
    public int number;

    public ChannelMemberUpdateEvent(String channelId, int number){
        this.channelId = channelId;
        this.number = number;
    }
}
