package com.obverel.welike.api.response;

/**
 * Reply of a billing call (subscription, voice-call settlement); total is the amount charged.
 */
public class BizRes extends BasicRes {

    private int total;//扣费总额

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
