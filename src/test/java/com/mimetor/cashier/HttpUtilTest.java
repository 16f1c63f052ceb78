/*
 * Checks that sendPostMessage turns failed requests into an unsuccessful NetResponse whose data is
 * JSON with code DT99999, without calling the transform. The two failures are a 404 from the
 * backend and a connection to a closed port.
 */
package com.mimetor.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mimetor.cashier.backend.CashierBackend;
import com.mimetor.cashier.network.NetResponse;
import com.mimetor.cashier.utils.HttpUtil;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Throws if sendPostMessage ever calls the transform, which a failed request must not do.
     */
    private static final HttpUtil.ResponseTransform UNUSED = response -> {
        throw new AssertionError("transform called for " + response);
    };

    @Test
    public void failedPostsBecomeDT99999() throws Exception {
        NetResponse notFound = HttpUtil.sendPostMessage(CashierBackend.shared().baseUrl() + "/cashier/none", "{}".getBytes(), UNUSED);
        assertFalse(notFound.isSuccess());
        assertEquals("请求失败(404)", notFound.getErrorMsg());
        assertEquals("DT99999", new org.json.JSONObject(notFound.getData()).getString("code"));

        int closedPort;
        // Binding port 0 and then closing the socket yields a local port that is very likely
        // unused, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NetResponse noServer = HttpUtil.sendPostMessage("http://127.0.0.1:" + closedPort + "/cashier/toPay", "{}".getBytes(), UNUSED);
        assertEquals("网络请求错误", noServer.getErrorMsg());
        assertEquals("DT99999", new org.json.JSONObject(noServer.getData()).getString("code"));
    }
}
