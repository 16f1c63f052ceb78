/*
 * Writes each message to the Android log at info level under the tag local_sdk.
 */
package com.mimetor.cashier.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String msg) {
        Log.i("local_sdk", msg);
    }
}
