/*
 * Handles a pay request from the web page. It reads pay way, order token and an optional base URL
 * from the JSON, asks the server to create an order with the token as the Authorization header,
 * and on success records pay tool and token in OrderData and passes the payment payload to
 * payOrderCallback. A loading indicator shows during the request when the context is a
 * BaseActivity. Empty or malformed input reports a FAIL result through setResult; server errors
 * only show a toast.
 */
package com.mimetor.cashier.scripthandler;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.mimetor.cashier.data.CsgSdkData;
import com.mimetor.cashier.data.OrderData;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.listener.PayWay;
import com.mimetor.cashier.listener.ResultCode;
import com.mimetor.cashier.netsdk.NetCallSdk;
import com.mimetor.cashier.network.NetCall;
import com.mimetor.cashier.network.NetCallback;
import com.mimetor.cashier.network.NetResponse;
import com.mimetor.cashier.ui.BaseActivity;
import com.mimetor.cashier.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PayOrder extends BaseScriptHandler{
    @Override
    public void execute(Context context, WebView webView, String callback, String params) {
        if (TextUtils.isEmpty(params)) {
            setResult(context, new PayResult(ResultCode.FAIL, "支付失败"));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            String orderType = jsonObject.getString("payWay");
            String orderToken = jsonObject.getString("token");
            String baseUrl = jsonObject.optString("baseUrl");
            // NetCallSdk reads its base URL once when its class loads, so this value applies only
            // if that has not happened yet.
            if (!TextUtils.isEmpty(baseUrl)) {
                CsgSdkData.getInstance().setBaseUrl(baseUrl);
            }

            // Maps the page's pay way to a PayWay name sent as payTool, e.g. "wechat" becomes
            // WECHAT_APP; any other value is only logged and no result is reported.
            if (orderType.equals("ali")) {
                createOrder(context, orderToken, PayWay.ALIPAY_APP.name());
            } else if (orderType.equals("wechat")) {
                createOrder(context, orderToken, PayWay.WECHAT_APP.name());
            } else {
                LogUtil.log("选择了未定义的支付方式");
            }
        } catch (Exception e) {
            e.printStackTrace();
            setResult(context, new PayResult(ResultCode.FAIL, "下单参数异常"));
            return;
        }
    }

    private void createOrder(final Context context, final String token, final String payTool) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payTool", payTool);
        } catch (Exception e) {
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        NetCall netCall = new NetCallSdk("/cashier/toPay", jsonObject, headers);
        netCall.execute(new NetCallback() {

            @Override
            public void onPreExecute() {
                // Runs synchronously inside NetCallSdk.execute, before the request is queued on a
                // worker thread.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showLoading(false);
                }
            }

            @Override
            public void onResponse(final NetResponse netResponse) {
                // onResponse arrives on a worker thread, so UI work and the callback are moved to
                // the main thread.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoading();
                        }
                        if (netResponse != null && netResponse.isSuccess()) {
                            String orderData = netResponse.getData();
                            JSONObject orderObject = null;
                            try {
                                // getJSONObject throws when a key is missing, so a reply without
                                // data or extInfo ends in the catch below with no result reported.
                                orderObject = new JSONObject(orderData).getJSONObject("data");
                                if (orderObject == null) {
                                    return;
                                }
                                JSONObject extInfoObject = orderObject.getJSONObject("extInfo");
                                if (extInfoObject == null) {
                                    return;
                                }
                                // Two payload shapes are accepted: a non-empty body string is
                                // passed on as is, while an extInfo holding appid is passed on
                                // whole as JSON text; with neither key nothing happens.
                                if (extInfoObject.has("body")) {
                                    String body = extInfoObject.getString("body");
                                    if (!TextUtils.isEmpty(body)) {
                                        // Pay tool and token are saved before the callback fires,
                                        // so they are in place when it runs.
                                        OrderData.getInstance().setPayTool(payTool);
                                        OrderData.getInstance().setOrderToken(token);
                                        if (payOrderCallback != null) {
                                            payOrderCallback.payOrder(body);
                                        }
                                    }
                                } else if (extInfoObject.has("appid")) {
                                    OrderData.getInstance().setPayTool(payTool);
                                    OrderData.getInstance().setOrderToken(token);
                                    if (payOrderCallback != null) {
                                        payOrderCallback.payOrder(extInfoObject.toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (netResponse != null) {
                            Toast.makeText(context, netResponse.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            LogUtil.log(netResponse.getData());
                        }
                    }
                });
            }
        });
    }
}
