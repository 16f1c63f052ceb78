/*
 * Holds the pay tool and order token of the order most recently created by PayOrder, so ClosePage
 * can report which pay way succeeded.
 */
package com.mimetor.cashier.data;

import android.text.TextUtils;

public class OrderData {
    private String payTool;

    private String orderToken;

    private static volatile OrderData instance;

    private OrderData() {

    }

    public static OrderData getInstance() {
        if (instance == null) {
            synchronized (OrderData.class) {
                if (instance == null) {
                    instance = new OrderData();
                }
            }
        }

        return instance;
    }

    public String getPayTool() {
        // Null and empty both come back as "", so callers need only an emptiness check.
        return TextUtils.isEmpty(payTool) ? "" : payTool;
    }

    public void setPayTool(String payTool) {
        this.payTool = payTool;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    /**
     * Resets to empty strings rather than null, so getOrderToken returns "" afterwards.
     */
    public void clearOrderData () {
        this.payTool = "";
        this.orderToken = "";
    }
}
