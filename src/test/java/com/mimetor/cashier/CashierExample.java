/*
 * Walks one WeChat payment end to end and prints each step. The host opens the cashier against the
 * local cashier backend, and the page's bridge places a WeChat order. The started CsgWXPayActivity
 * comes back, and the cashier polls the order until it stops. A back press then hands the listener
 * the final result. Nothing is asserted beyond what Host.runUntil waits for, so a step that never
 * happens fails by timeout.
 */
package com.mimetor.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.mimetor.cashier.backend.CashierBackend;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.scripthandler.JsBridge;
import com.mimetor.cashier.ui.CashierActivity;
import com.mimetor.cashier.ui.CsgWXPayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The example: a host app takes a WeChat payment that is never paid, then the user backs out.
 * Run it with mvn test -Dtest=CashierExample.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierExample {

    @Test
    public void payWithWechatThenGoBack() throws Exception {
        CashierBackend backend = CashierBackend.shared();
        System.out.println("1. cashier backend stand-in at " + backend.baseUrl());

        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PayResult> results = new ArrayList<>();
        CsgCashier.getInstance().openCashier(hostActivity,
                "{\"cashierUrl\":\"" + backend.baseUrl() + "/app/cashier.html\",\"showResultPage\":\"0\"}", results::add);
        // Robolectric does not launch started activities, so the intent the host started is built
        // into a CashierActivity here.
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class,
                shadowOf(hostActivity).getNextStartedActivity()).setup().get();
        ShadowWebView page = shadowOf((WebView) cashier.findViewById(R.id.webView));
        System.out.println("2. cashier opened, page " + page.getLastLoadedUrl());

        // A time-based token keeps this order apart from orders other runs left on the shared
        // backend.
        String token = "EXAMPLE-" + System.currentTimeMillis();
        ((JsBridge) page.getJavascriptInterface("CsgAppJsbridge")).payOrder(
                "{\"payWay\":\"wechat\",\"token\":\"" + token + "\",\"baseUrl\":\"" + backend.baseUrl() + "\"}");
        Host.runUntil(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent wxRequest = shadowOf(cashier).getNextStartedActivity();
        JSONObject payInfo = new JSONObject(wxRequest.getStringExtra("payInfo"));
        System.out.println("3. page paid with WeChat: " + wxRequest.getComponent().getShortClassName()
                + " started with appid " + payInfo.getString("appid") + ", prepayid " + payInfo.getString("prepayid"));

        ActivityController<CsgWXPayActivity> wxPay = Robolectric.buildActivity(CsgWXPayActivity.class, wxRequest).setup();
        // Pausing and resuming plays leaving for WeChat and coming back, after which
        // CsgWXPayActivity sets its result and finishes.
        wxPay.pause().resume();
        int resultCode = shadowOf(wxPay.get()).getResultCode();
        System.out.println("4. back from WeChat: result " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode));
        // The result is handed back to the cashier here because Robolectric does not deliver it
        // between activities.
        shadowOf(cashier).receiveResult(wxRequest, resultCode, null);

        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits for three status queries and the loading dialog to close, which is where polling
        // ends for an unpaid order in PaymentTest as well.
        Host.runUntil(() -> backend.statusQueries(token) == 3 && !loading.isShowing());
        System.out.println("5. order status polled " + backend.statusQueries(token) + " times, still unpaid; loading hidden");

        // With showResultPage 0 the back press closes the cashier and reports to the listener, as
        // ClosePageTest checks.
        cashier.onBackPressed();
        Host.runUntil(() -> !results.isEmpty());
        PayResult result = results.get(0);
        System.out.println("6. back pressed: listener got code " + result.getCode() + " \"" + result.getMessage()
                + "\" payWay " + result.getPayWay() + "; cashier closing: " + cashier.isFinishing());
    }
}
