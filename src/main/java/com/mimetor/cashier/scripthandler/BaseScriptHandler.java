/*
 * Shared base for handlers that carry out requests from the cashier page's JavaScript. It holds
 * the optional pay-order callback and supplies a main-thread Handler. It can call a named
 * JavaScript function in the WebView with a string argument, and it ends a session by reporting a
 * PayResult to CsgCashier and finishing the Activity.
 */
package com.mimetor.cashier.scripthandler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mimetor.cashier.CsgCashier;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.utils.LogUtil;

public abstract class BaseScriptHandler implements IScriptHandler {
    protected IScriptHandler.PayOrderCallback payOrderCallback;

    public void setPayOrderCallback(PayOrderCallback payOrderCallback) {
        this.payOrderCallback = payOrderCallback;
    }

    public abstract void execute(Context context, WebView webView, String callback, String params);

    public Handler getMainHandler() {
        // Creates a new Handler on each call; posted work runs on the main thread.
        return new Handler(Looper.getMainLooper());
    }

    protected final void nativeCallH5(WebView webView, String callback, String json) {
        // No callback name means no reply is sent. Backslashes are escaped before quotes so the
        // added escapes are not doubled; e.g. json a'b with callback cb becomes
        // javascript:cb('a\'b').
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // Escape the argument so it stays inside the single-quoted JS string literal
        String callbackJs = TextUtils.isEmpty(json) ? "javascript:" + callback + "()" :
                "javascript:" + callback + "('" + json.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r") + "')";
        LogUtil.log("nativeCallH5 " + callbackJs);
        // Older releases run the script by loading it as a javascript: URL; newer ones use
        // evaluateJavascript with no result callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl(callbackJs);
        } else {
            webView.evaluateJavascript(callbackJs, null);
        }
    }

    protected void setResult(Context context, PayResult result) {
        // Delivered before finish; the app receives it only the first time in a session, because
        // CsgCashier drops its listener after one result.
        CsgCashier.getInstance().setPayResult(result);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
