/*
 * Process-wide holder for cashier settings. setExtraData parses the JSON string given to
 * openCashier, requiring cashierUrl and reading an optional showResultPage flag. setBaseUrl stores
 * the server base URL that NetCallSdk reads.
 */
package com.mimetor.cashier.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CsgSdkData {
    private String baseUrl;

    private String cashierUrl;

    /**
     * Defaults to "1", so the result page is shown unless the cashier info says otherwise.
     */
    private String showResultPage = "1";

    private static volatile CsgSdkData instance;

    private CsgSdkData() {

    }

    public static CsgSdkData getInstance() {
        if (instance == null) {
            synchronized (CsgSdkData.class) {
                if (instance == null) {
                    instance = new CsgSdkData();
                }
            }
        }

        return instance;
    }

    public String getCashierUrl() {
        return cashierUrl;
    }

    public boolean isShowResultPage() {
        // True only for exactly "1"; "0", "true" and null all give false.
        return "1".equals(showResultPage);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Invalid JSON fails before any assignment, so both fields keep their earlier values in that
     * case.
     */
    public void setExtraData(String extraData) {
        JSONObject object = null;
        try {
            object = new JSONObject(extraData);
            if (object.has("cashierUrl")) {
                cashierUrl = object.getString("cashierUrl");
            } else {
                throw new IllegalArgumentException("valid cashierUrl is required");
            }

            // Reset to "1" when absent, so a value from an earlier call does not carry over.
            if (object.has("showResultPage")) {
                showResultPage = object.getString("showResultPage");
            } else {
                showResultPage = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrown as IllegalArgumentException so callers see one exception type for all bad
            // input, with a fixed message when the parser gives none.
            throw new IllegalArgumentException(TextUtils.isEmpty(e.getMessage()) ? "cashierInfo is exception" : e.getMessage());
        }
    }
}
