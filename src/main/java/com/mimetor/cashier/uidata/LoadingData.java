/*
 * Mutable pair of a cancel flag and a hint text, sent as the payload of BaseViewModel's
 * show-loading event; how either is used is left to that event's observers.
 */
package com.mimetor.cashier.uidata;

public class LoadingData {

    private boolean cancel;
    private String loadingHint;

    public LoadingData(boolean cancel, String loadingHint) {
        this.cancel = cancel;
        this.loadingHint = loadingHint;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getLoadingHint() {
        return loadingHint;
    }

    public void setLoadingHint(String loadingHint) {
        this.loadingHint = loadingHint;
    }
}
