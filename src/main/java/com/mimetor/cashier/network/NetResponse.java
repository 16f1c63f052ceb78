/*
 * Network call result; SUCCESS is the code that subclasses treat as success.
 */
package com.mimetor.cashier.network;

public abstract class NetResponse {
    public static final String SUCCESS = "0";

    public abstract boolean isSuccess();

    public abstract String getErrorMsg();

    public abstract String getData();
}
