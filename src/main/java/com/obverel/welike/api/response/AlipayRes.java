package com.obverel.welike.api.response;

/**
 * Reply of the Alipay order call; response is the signed order string handed to the pay SDK.
 */
public class AlipayRes extends BasicRes {

    private String response;//支付宝订单信息

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
