/*
 * Contract for handlers that JsBridge runs on the main thread; PayOrderCallback receives the order
 * payload that PayOrder extracts from the server reply.
 */
package com.mimetor.cashier.scripthandler;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

public interface IScriptHandler {
    interface PayOrderCallback {
        void payOrder(String orderData);
    }

    void execute(Context context, WebView webView, String callback, String params);

    Handler getMainHandler();
}
