/*
 * Turns the page's close request into the session's final result. Code "0" in the JSON params
 * means success, tagged with the pay tool stored in OrderData; anything else is a failure carrying
 * the page's message.
 */
package com.mimetor.cashier.scripthandler;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mimetor.cashier.data.OrderData;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.listener.ResultCode;

import org.json.JSONObject;

public class ClosePage extends BaseScriptHandler{
    @Override
    public void execute(Context context, WebView webView, String callback, String params) {
        // Empty params end the session as a failure.
        if (TextUtils.isEmpty(params)) {
            setResult(context, new PayResult(ResultCode.FAIL, "支付失败"));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            // getString throws when code is missing, and the catch below turns that into a generic
            // failure.
            String payResultCode = jsonObject.getString("code");
            PayResult result = new PayResult();
            if ("0".equals(payResultCode)) {
                result.setCode(ResultCode.SUCCESS);
                result.setMessage("支付成功");
                // Pay way is left unset when no order was created, since getPayTool then returns
                // "".
                if (!TextUtils.isEmpty(OrderData.getInstance().getPayTool())) {
                    result.setPayWay(OrderData.getInstance().getPayTool());
                }
                setResult(context, result);
            } else {
                result.setCode(ResultCode.FAIL);
                // A failure reply without a message field also throws and ends in the catch, e.g.
                // {"code":"1"}.
                String failMessage = jsonObject.getString("message");
                result.setMessage(TextUtils.isEmpty(failMessage)?"支付失败":failMessage);
                setResult(context, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setResult(context, new PayResult(ResultCode.FAIL, "支付失败"));
        }
    }
}
