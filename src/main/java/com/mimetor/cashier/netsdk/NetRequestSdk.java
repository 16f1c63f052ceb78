/*
 * Holds the full URL, JSON body and optional headers for one POST request.
 */
package com.mimetor.cashier.netsdk;

import com.mimetor.cashier.network.NetRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class NetRequestSdk extends NetRequest {
    private JSONObject params;

    private String urlPath;

    /**
     * Stays null when the two-argument constructor is used, and getHeaders then returns null.
     */
    private HashMap<String, String> header;

    public NetRequestSdk(String urlPath, JSONObject params) {
        this.urlPath = urlPath;
        this.params = params;
    }

    public NetRequestSdk(String urlPath, JSONObject params, HashMap<String, String> header) {
        this.urlPath = urlPath;
        this.params = params;
        this.header = header;
    }

    @Override
    public byte[] getRequestData() {
        // The body is the JSON text encoded with the platform default charset; with no params an
        // empty body is sent.
        if (params != null) {
            return params.toString().getBytes();
        }

        return new byte[0];
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return header;
    }

    @Override
    public String getUrlPath() {
        return urlPath;
    }
}
