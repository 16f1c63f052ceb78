/*
 * Exposes closePage and payOrder to page JavaScript and runs each as an IScriptHandler on the main
 * thread, giving payOrder the callback passed in at construction.
 */
package com.mimetor.cashier.scripthandler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mimetor.cashier.utils.LogUtil;

public class JsBridge {

    private Context mContext;

    private WebView mWebView;

    private Handler mHandler;

    private IScriptHandler.PayOrderCallback mPayOrderCallback;

    public JsBridge(Activity context, WebView webView, IScriptHandler.PayOrderCallback payOrderCallback) {
        this.mContext = context;
        this.mWebView = webView;
        this.mPayOrderCallback = payOrderCallback;
        // Bound to the main looper because JavascriptInterface methods are called on a WebView
        // background thread, while handlers touch the WebView and UI.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void execute(final IScriptHandler iHandler, final String callBackMethod, final String requestData) {
        // requestData may carry the order token, so it is not logged
        LogUtil.log("iHandler " + iHandler + " callBackMethod " + callBackMethod);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                iHandler.execute(mContext, mWebView, callBackMethod, requestData);
            }
        });
    }

    @JavascriptInterface
    public void closePage(final String requestData) {
        // A new handler is created for each call and given an empty callback method name.
        execute(new ClosePage(), "", requestData);
    }

    @JavascriptInterface
    public void payOrder(final String requestData) {
        PayOrder iScriptHandler = new PayOrder();
        // The callback is set before execute because the handler runs later, on the main thread.
        iScriptHandler.setPayOrderCallback(mPayOrderCallback);
        execute(iScriptHandler, "", requestData);
    }
}
