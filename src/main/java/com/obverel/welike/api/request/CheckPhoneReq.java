package com.obverel.welike.api.request;

/**
 * Body of the mobile check: {"zone": ..., "mobile": ...}, the keys the other SMS calls use.
 */
public class CheckPhoneReq {
    private String zone;
    private String mobile;

    public CheckPhoneReq(String zone, String mobile) {
        this.zone = zone;
        this.mobile = mobile;
    }
}
