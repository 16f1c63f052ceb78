/*
 * Entry point for opening the cashier screen. A lazily created singleton checks its inputs, stores
 * the caller's listener and the cashier info in shared state, then starts CashierActivity; a later
 * setPayResult call delivers one result to that listener and forgets it.
 */
package com.mimetor.cashier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mimetor.cashier.data.CsgSdkData;
import com.mimetor.cashier.listener.OnPayResultListener;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.ui.CashierActivity;

public class CsgCashier {
    private OnPayResultListener onPayResultListener;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile CsgCashier instance;

    private CsgCashier() {
    }

    public static CsgCashier getInstance() {
        if (instance == null) {
            synchronized (CsgCashier.class) {
                if (instance == null) {
                    instance = new CsgCashier();
                }
            }
        }

        return instance;
    }

    public void openCashier(Context context, String cashierInfo, OnPayResultListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("valid context is required");
        }

        if (TextUtils.isEmpty(cashierInfo)) {
            throw new IllegalArgumentException("valid orderInfo is required");
        }

        // A non-Activity context would need a new-task flag to start an activity, so only Activity
        // contexts are accepted.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context required activity");
        }

        this.onPayResultListener = listener;

        CsgSdkData.getInstance().setExtraData(cashierInfo);

        try {
            context.startActivity(new Intent(context, CashierActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPayResult(PayResult result) {
        if (onPayResultListener != null) {
            onPayResultListener.payResult(result);
            // Cleared after delivery so each opening reports at most one result; further calls are
            // ignored until openCashier sets a new listener.
            onPayResultListener = null;
        }
    }
}
