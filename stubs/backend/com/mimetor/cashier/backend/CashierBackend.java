/*
 * Stand-in for the cashier backend, which can't be had here: a small HTTP server on loopback that
 * answers the library's two calls, POST /cashier/toPay and POST /cashier/orderStatus, for the
 * order named by the Authorization header. It is billing: every order stays UNPAY until a test's
 * own call to setTradeStatus says otherwise. One server serves a whole run, as the library fixes
 * its base URL once.
 */
package com.mimetor.cashier.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CashierBackend {
    private static final String WECHAT_APP_ID = "wx0000standin";
    private static final String WECHAT_PARTNER_ID = "1900000000";
    private static final String SIGN_KEY = "stand-in signing key";

    private static CashierBackend shared;

    private final HttpServer server;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger orderNumbers = new AtomicInteger();

    private static class Order {
        final String orderNo;
        volatile String tradeStatus = "UNPAY";
        final AtomicInteger statusQueries = new AtomicInteger();

        Order(String orderNo) {
            this.orderNo = orderNo;
        }
    }

    /**
     * The server of this run, started on a free loopback port by the first call.
     */
    public static synchronized CashierBackend shared() throws IOException {
        if (shared == null) {
            shared = new CashierBackend();
        }
        return shared;
    }

    private CashierBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cashier/toPay", new Handler() {
            @Override
            JSONObject answer(String token, JSONObject request) throws JSONException {
                return toPay(token, request.optString("payTool"));
            }
        });
        server.createContext("/cashier/orderStatus", new Handler() {
            @Override
            JSONObject answer(String token, JSONObject request) throws JSONException {
                return orderStatus(token);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * What the backend would learn from the pay tool: COMPLETED, CLOSED, UNPAY and so on.
     */
    public void setTradeStatus(String token, String tradeStatus) {
        orders.get(token).tradeStatus = tradeStatus;
    }

    public int statusQueries(String token) {
        Order order = orders.get(token);
        return order == null ? 0 : order.statusQueries.get();
    }

    private JSONObject toPay(String token, String payTool) throws JSONException {
        if (token.isEmpty()) {
            return error("E401", "缺少订单令牌");
        }
        JSONObject extInfo = new JSONObject();
        String orderNo = "SO" + orderNumbers.incrementAndGet();
        if ("ALIPAY_APP".equals(payTool)) {
            extInfo.put("body", "out_trade_no=" + orderNo + "&product_code=QUICK_MSECURITY_PAY&token=" + token);
        } else if ("WECHAT_APP".equals(payTool)) {
            Map<String, String> fields = new TreeMap<>();
            fields.put("appid", WECHAT_APP_ID);
            fields.put("partnerid", WECHAT_PARTNER_ID);
            fields.put("prepayid", "wx" + orderNo);
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            for (Map.Entry<String, String> field : fields.entrySet()) {
                extInfo.put(field.getKey(), field.getValue());
            }
            extInfo.put("paySign", sign(fields));
        } else {
            return error("E400", "不支持的支付方式: " + payTool);
        }
        orders.put(token, new Order(orderNo));
        return ok().put("data", new JSONObject().put("orderNo", orderNo).put("extInfo", extInfo));
    }

    private JSONObject orderStatus(String token) throws JSONException {
        Order order = orders.get(token);
        if (order == null) {
            return error("E404", "订单不存在");
        }
        order.statusQueries.incrementAndGet();
        return ok().put("data", new JSONObject().put("orderNo", order.orderNo).put("tradeStatus", order.tradeStatus));
    }

    /**
     * HMAC-SHA256 over the fields in key order, as key=value pairs joined by '&'.
     */
    private static String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", "0").put("message", "成功");
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private abstract static class Handler implements HttpHandler {
        abstract JSONObject answer(String token, JSONObject request) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body;
            int status = 200;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                    body = new byte[0];
                } else {
                    String token = exchange.getRequestHeaders().getFirst("Authorization");
                    JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                    body = answer(token == null ? "" : token.trim(), request).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                status = 400;
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
