/*
 * Contract for an asynchronous network call that reports through a NetCallback.
 */
package com.mimetor.cashier.network;

public interface NetCall {
    void execute(NetCallback callback);
}
