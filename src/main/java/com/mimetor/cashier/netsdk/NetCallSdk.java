/*
 * Sends a JSON POST to the cashier server on a background thread and turns the raw reply into a
 * NetResponseSdk. The constructor joins the base URL and path into a NetRequestSdk. execute calls
 * onPreExecute on the caller's thread, runs HttpUtil with the shared transform on a ThreadManager
 * thread, and passes the result to onResponse on that worker thread.
 */
package com.mimetor.cashier.netsdk;

import android.text.TextUtils;

import com.mimetor.cashier.data.CsgSdkData;
import com.mimetor.cashier.network.NetCall;
import com.mimetor.cashier.network.NetCallback;
import com.mimetor.cashier.network.NetRequest;
import com.mimetor.cashier.network.NetResponse;
import com.mimetor.cashier.network.ThreadManager;
import com.mimetor.cashier.utils.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCallSdk implements NetCall {
    /**
     * Read once when the class is first loaded, from CsgSdkData or else a built-in default; a base
     * URL stored later does not change requests made afterwards.
     */
    private static final String BASE_URL = TextUtils.isEmpty(CsgSdkData.getInstance().getBaseUrl()) ? "https://cashier.example/zfzx-cashier":CsgSdkData.getInstance().getBaseUrl();

    private NetRequest netRequest;

    private static HttpUtil.ResponseTransform responseTransform = new HttpUtil.ResponseTransform() {

        @Override
        public NetResponse transform(String responseStr) {
            try {
                JSONObject object = new JSONObject(responseStr);
                // A reply that parses but lacks code or message keeps these defaults; text that is
                // not JSON gets a fixed error code and message instead, and the raw text is kept
                // either way.
                String code = "DT88888";
                if (object.has("code")) {
                    code = object.getString("code");
                }

                String errorMsg = "";
                if (object.has("message")) {
                    errorMsg = object.getString("message");
                }

                return new NetResponseSdk(code, errorMsg, responseStr);

            } catch (JSONException e) {
                return new NetResponseSdk("DT99999", "数据异常", responseStr);
            }
        }
    };

    public NetCallSdk(String path, JSONObject jsonData) {
        netRequest = new NetRequestSdk(BASE_URL + path, jsonData);
    }

    public NetCallSdk(String path, JSONObject jsonData, HashMap<String, String> headers) {
        netRequest = new NetRequestSdk(BASE_URL + path, jsonData, headers);
    }


    @Override
    public void execute(final NetCallback callback) {
        callback.onPreExecute();

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                NetResponse response = HttpUtil.sendPostMessage(netRequest.getUrlPath(), netRequest.getRequestData(), netRequest.getHeaders(), responseTransform);

                callback.onResponse(response);
            }
        });
    }
}
