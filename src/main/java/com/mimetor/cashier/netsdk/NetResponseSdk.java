/*
 * Response built by NetCallSdk, where success depends on the code alone and data keeps the raw
 * reply text.
 */
package com.mimetor.cashier.netsdk;

import com.mimetor.cashier.network.NetResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NetResponseSdk extends NetResponse {
    private String code;

    private String errorMessage;

    private String data;

    public NetResponseSdk(String code, String errorMessage, String data) {
        this.code = code;
        this.errorMessage = errorMessage;
        // Without raw text, data is rebuilt from code and message, e.g.
        // {"code":"1","message":"x"}; it stays null only if that build fails.
        if (data == null) {
            try {
                JSONObject dataObject = new JSONObject();
                dataObject.put("code", code);
                dataObject.put("message", errorMessage);
                this.data = dataObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.data = data;
        }
    }

    @Override
    public boolean isSuccess() {
        // Case-insensitive match against "0"; a null code gives false.
        return SUCCESS.equalsIgnoreCase(code);
    }

    @Override
    public String getErrorMsg() {
        return errorMessage;
    }

    @Override
    public String getData() {
        return data;
    }
}
