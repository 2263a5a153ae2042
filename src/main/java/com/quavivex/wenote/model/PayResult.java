package com.quavivex.wenote.model;

import java.util.Map;

/**
 * 支付宝支付结果
 * Read from the result map the Alipay SDK hands back (keys "resultStatus" and "result").
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> alipayResult) {
        resultStatus = alipayResult.get("resultStatus");
        result = alipayResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
