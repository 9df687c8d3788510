// Stand-in for the Alipay SDK's PayTask, written from the app's callers. Billing stand-in: no
// payment is ever made, so payV2 answers "6001" (cancelled), never "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once and reads neither argument. The SDK's payV2 blocks until Alipay's payment
     * screen closes.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消支付");
        return result;
    }
}
