package com.dalvilia.metaparty.rtm.model;

/**
 * Does not extend AbsRtmMessage, so this model has no cmd field.
 */
public class GiftMessage {
    public GiftMessageData data;

    public static class GiftMessageData {
        public String fromUserName;
        public String fromUserId;
        public String toUserId;
        public String toUserName;
        public int giftId;
    }
}
