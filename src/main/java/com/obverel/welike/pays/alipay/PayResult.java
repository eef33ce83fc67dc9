/*
 * Copies the resultStatus, result and memo entries out of Alipay's payV2 map. A null map leaves
 * all three fields null, and so does any missing key.
 */
package com.obverel.welike.pays.alipay;

import java.util.Map;

/**
 * 支付宝PayTask.payV2返回结果的解析：resultStatus为结果码（9000成功，6001取消），
 * result为同步返回需要验证的信息，memo为说明
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
