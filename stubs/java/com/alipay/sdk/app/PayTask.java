// Stand-in for the Alipay SDK's PayTask, written from the app's callers. Billing stand-in: no
// payment is ever made, so payV2 answers "6001" (cancelled), never "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    // FOR TESTS ONLY (package-visible, so the app cannot reach it): a test in package
    // com.alipay.sdk.app sets the answer payV2 gives; null restores the unpaid answer.
    static void setTestAnswer(Map<String, String> answer) {
        testAnswer = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (testAnswer != null) {
            return new HashMap<>(testAnswer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消支付");
        return result;
    }
}
