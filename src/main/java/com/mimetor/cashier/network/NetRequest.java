/*
 * Request shape read by NetCallSdk: body bytes, a full URL, and headers that default to null for
 * none.
 */
package com.mimetor.cashier.network;

import java.util.HashMap;

public abstract class NetRequest {
    public abstract byte[] getRequestData();

    public HashMap<String, String> getHeaders() {
        return null;
    }

    public abstract String getUrlPath();
}
