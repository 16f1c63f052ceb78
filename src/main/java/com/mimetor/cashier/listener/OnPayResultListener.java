/*
 * Callback through which CsgCashier hands the final PayResult of a cashier session to the app.
 */
package com.mimetor.cashier.listener;

public interface OnPayResultListener {
    void payResult(PayResult payResult);
}
