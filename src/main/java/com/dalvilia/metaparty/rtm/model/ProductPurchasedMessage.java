package com.dalvilia.metaparty.rtm.model;

/**
 * Fields sit at the top level here, with no data wrapper object.
 */
public class ProductPurchasedMessage extends AbsRtmMessage{
    public int productId;
    public int count;
    public FromUser fromUser;

    public static class FromUser {
        public int uid;
        public String userId;
        public String userName;
    }
}
