package com.dalvilia.metaparty.rtm.model;

public class ProductStatedChangedMessage extends AbsRtmMessage{
    public ProductState data;

    /**
     * productId is a String here but an int in ProductPurchasedMessage.
     */
    public static class ProductState {
        public String productId;
        public int state;
    }
}
