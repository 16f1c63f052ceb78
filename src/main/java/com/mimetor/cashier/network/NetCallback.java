/*
 * Callback for NetCall: onPreExecute runs before the request and onResponse receives its result.
 */
package com.mimetor.cashier.network;

public interface NetCallback {
    void onPreExecute();

    void onResponse(NetResponse netResponse);
}
