package com.obverel.welike.api.response;

/**
 * Reply of a gift send; total is the gold-coin total of the gift.
 */
public class GiftSendRes extends BasicRes {

    private int total;//礼物金币总额

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
