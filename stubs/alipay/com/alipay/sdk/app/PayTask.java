/*
 * Stand-in for Alipay's PayTask. The real one pays through the Alipay app or Alipay's servers,
 * which can't be had here. This one pays nothing: every order answers unpaid (resultStatus 6001)
 * until a test's own call to setPaid(true) makes the next ones answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: whether the orders paid from now on count as paid.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Like the real one, it blocks, so it must not run on the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not run on the main thread");
        }
        Map<String, String> result = new HashMap<>();
        if (paid && orderInfo != null && !orderInfo.isEmpty()) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "stand-in: no Alipay here, the order is not paid");
            result.put("result", "");
        }
        return result;
    }
}
