/*
 * Tests orders placed through the page's payOrder. These cover Alipay, whose PayTask answer
 * follows setPaid, WeChat through CsgWXPayActivity, and bad order arguments. They also cover how
 * the cashier acts on each order status it polls from the shared backend. Most tests use
 * showResultPage 0, so the final result reaches the listener and the cashier finishes. PayTask's
 * paid flag is static, so unpaid() resets it after every test.
 */
package com.mimetor.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.mimetor.cashier.backend.CashierBackend;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.listener.ResultCode;
import com.mimetor.cashier.ui.CsgWXPayActivity;

import java.io.IOException;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * One backend serves the whole run; each test uses its own tokens so query counts and statuses
     * don't mix.
     */
    private final CashierBackend backend = CashierBackend.shared();

    public PaymentTest() throws IOException {
    }

    @After
    public void unpaid() {
        // The flag is static and would otherwise carry into the next test.
        PayTask.setPaid(false);
    }

    private String order(String payWay, String token) {
        // Builds the payOrder argument; token and baseUrl are inserted as they are, so they must
        // hold no quotes.
        return "{\"payWay\":\"" + payWay + "\",\"token\":\"" + token + "\",\"baseUrl\":\"" + backend.baseUrl() + "\"}";
    }

    /**
     * The page pays with Alipay, which answers 9000, and the cashier starts polling the order.
     */
    private Host payWithAlipay(String showResultPage, String token) {
        Host host = Host.openCashier(showResultPage);
        PayTask.setPaid(true);
        host.page().payOrder(order("ali", token));
        // Polling has begun once the backend has seen at least one status query for this token.
        Host.runUntil(() -> backend.statusQueries(token) > 0);
        return host;
    }

    private static void assertResult(Host host, int code, String message, String payWay) {
        Host.runUntil(() -> !host.results.isEmpty());
        PayResult result = host.results.get(0);
        assertEquals(code, result.getCode());
        assertEquals(message, result.getMessage());
        assertEquals(payWay, result.getPayWay());
        assertTrue(host.cashier.get().isFinishing());
    }

    @Test
    public void alipayPaidOrderReachesListener() {
        Host host = payWithAlipay("0", "T-ali-paid");
        // The status is set after polling starts, so a later poll is the one that finds the order
        // paid.
        backend.setTradeStatus("T-ali-paid", "COMPLETED");

        assertResult(host, ResultCode.SUCCESS, "支付成功", "ALIPAY_APP");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // baseUrl is optional: without it the order goes to the base URL already set.
        Host again = Host.openCashier("0");
        again.page().payOrder("{\"payWay\":\"ali\",\"token\":\"T-ali-again\"}");
        Host.runUntil(() -> backend.statusQueries("T-ali-again") > 0);
        backend.setTradeStatus("T-ali-again", "COMPLETED");
        assertResult(again, ResultCode.SUCCESS, "支付成功", "ALIPAY_APP");
    }

    @Test
    public void payOrderErrorsCloseOrToast() {
        Host withoutToken = Host.openCashier("0");
        withoutToken.page().payOrder("{\"payWay\":\"ali\",\"baseUrl\":\"" + backend.baseUrl() + "\"}");
        // A missing token key closes the cashier with FAIL and no payWay.
        assertResult(withoutToken, ResultCode.FAIL, "下单参数异常", null);

        Host refused = Host.openCashier("0");
        // An empty token, unlike a missing one, ends in a toast and leaves the cashier open.
        refused.page().payOrder(order("ali", ""));
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缺少订单令牌", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.cashier.get().isFinishing());
    }

    @Test
    public void wechatPayReturnsAndCashierPolls() throws Exception {
        Host host = Host.openCashier("0");
        host.page().payOrder(order("wechat", "T-wx"));
        Activity cashier = host.cashier.get();
        Host.runUntil(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent wxRequest = shadowOf(cashier).getNextStartedActivity();
        assertEquals(CsgWXPayActivity.class.getName(), wxRequest.getComponent().getClassName());
        assertTrue(new JSONObject(wxRequest.getStringExtra("payInfo")).has("appid"));

        ActivityController<CsgWXPayActivity> wxPay = Robolectric.buildActivity(CsgWXPayActivity.class, wxRequest).setup();
        assertFalse(wxPay.get().isFinishing());
        // Pausing then resuming counts as a return from WeChat; only then does CsgWXPayActivity
        // finish with RESULT_OK.
        wxPay.pause().resume();
        assertTrue(wxPay.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wxPay.get()).getResultCode());

        // Hands the result to the cashier as onActivityResult would, which starts the status
        // polling.
        shadowOf(cashier).receiveResult(wxRequest, Activity.RESULT_OK, null);
        Host.runUntil(() -> backend.statusQueries("T-wx") > 0);
        backend.setTradeStatus("T-wx", "COMPLETED");
        assertResult(host, ResultCode.SUCCESS, "支付成功", "WECHAT_APP");
    }

    @Test
    public void wechatPayInfoWithoutAppidCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CsgWXPayActivity.class)
                .putExtra("payInfo", "{\"prepayid\":\"wx1\"}");
        CsgWXPayActivity wxPay = Robolectric.buildActivity(CsgWXPayActivity.class, intent).setup().get();
        assertEquals("微信支付参数异常", ShadowToast.getTextOfLatestToast());
        assertTrue(wxPay.isFinishing());
    }

    @Test
    public void orderStatusBranches() {
        Host closed = payWithAlipay("0", "T-closed");
        backend.setTradeStatus("T-closed", "CLOSED");
        assertResult(closed, ResultCode.FAIL, "支付关闭", "ALIPAY_APP");

        Host resultPage = payWithAlipay("1", "T-page");
        backend.setTradeStatus("T-page", "ASSURE_CONFIRMING");
        // ASSURE_CONFIRMING counts as success; with showResultPage 1 the cashier loads this result
        // page with the encoded message instead of calling the listener.
        String resultUrl = backend.baseUrl() + "/app/order_result.html?orderStatus=success&senceType=APP&message=%E6%94%AF%E4%BB%98%E6%88%90%E5%8A%9F";
        Host.runUntil(() -> resultUrl.equals(shadowOf(resultPage.webView()).getLastLoadedUrl()));
        assertTrue(resultPage.results.isEmpty());

        Host unpaid = payWithAlipay("0", "T-unpaid");
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.runUntil(() -> !loading.isShowing());
        // Three more seconds of looper time after the dialog closes must bring no further queries.
        // Polling stops after three for an order still unpaid, and the cashier neither finishes
        // nor reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, backend.statusQueries("T-unpaid"));
        assertTrue(unpaid.results.isEmpty());
        assertFalse(unpaid.cashier.get().isFinishing());
    }
}
