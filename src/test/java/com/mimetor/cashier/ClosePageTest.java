/*
 * Checks how closePage and the back key finish the cashier. Each tested closePage JSON becomes
 * exactly one PayResult, even when closePage is called twice. The back key cancels only when no
 * result page is shown.
 */
package com.mimetor.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimetor.cashier.data.OrderData;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.listener.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClosePageTest {

    @Test
    public void closePageGivesTheListenerOneResult() {
        // Code 0 is success with a fixed message. Any other code is failure carrying the page's
        // message, or a default when that is empty. Empty or unparsable JSON also counts as
        // failure. The pay tool set on OrderData becomes payWay.
        assertClosedWith(null, "{\"code\":\"0\"}", ResultCode.SUCCESS, "支付成功", null);
        assertClosedWith("WECHAT_APP", "{\"code\":\"0\"}", ResultCode.SUCCESS, "支付成功", "WECHAT_APP");
        assertClosedWith(null, "{\"code\":\"2\",\"message\":\"余额不足\"}", ResultCode.FAIL, "余额不足", null);
        assertClosedWith(null, "{\"code\":\"2\",\"message\":\"\"}", ResultCode.FAIL, "支付失败", null);
        assertClosedWith(null, "", ResultCode.FAIL, "支付失败", null);
        assertClosedWith(null, "{code", ResultCode.FAIL, "支付失败", null);
    }

    private static void assertClosedWith(String payTool, String json, int code, String message, String payWay) {
        Host host = Host.openCashier("1");
        OrderData.getInstance().setPayTool(payTool);
        host.page().closePage(json);
        // A second closePage must not add a second result, which the size check below proves.
        host.page().closePage("{\"code\":\"0\"}");
        Host.runUntil(() -> host.cashier.get().isFinishing());

        assertEquals(json, 1, host.results.size());
        PayResult result = host.results.get(0);
        assertEquals(json, code, result.getCode());
        assertEquals(json, message, result.getMessage());
        assertEquals(json, payWay, result.getPayWay());
    }

    @Test
    public void backKeyCancelsOnlyWithoutResultPage() {
        Host withResultPage = Host.openCashier("1");
        withResultPage.cashier.get().onBackPressed();
        // One looper pass gives any posted finish or listener call a chance to run before the
        // negative checks.
        Host.runUntil(() -> true);
        assertFalse(withResultPage.cashier.get().isFinishing());
        assertTrue(withResultPage.results.isEmpty());

        Host withoutResultPage = Host.openCashier("0");
        withoutResultPage.cashier.get().onBackPressed();
        Host.runUntil(() -> withoutResultPage.cashier.get().isFinishing());
        assertEquals(1, withoutResultPage.results.size());
        assertEquals(ResultCode.FAIL, withoutResultPage.results.get(0).getCode());
        assertEquals("取消支付", withoutResultPage.results.get(0).getMessage());
    }
}
