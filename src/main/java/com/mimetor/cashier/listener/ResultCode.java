/*
 * Codes that ClosePage, PayOrder and BaseScriptHandler put into PayResult to tell success from
 * failure.
 */
package com.mimetor.cashier.listener;

public class ResultCode {

    public static final int SUCCESS = 0;

    public static final int FAIL = 1;
}
