/*
 * Gives a screen three UI events (show loading, dismiss loading and finish activity), each a
 * CsgLiveData created on the first call to its getter. The trigger methods post to a main-looper
 * Handler and fire the event there, so observers run on the UI thread whatever thread calls them.
 * The matching getter must already have been called, or the event field is still null when the
 * runnable runs.
 */
package com.mimetor.cashier.viewmodel;

import android.os.Handler;
import android.os.Looper;

import com.mimetor.cashier.uidata.CsgLiveData;
import com.mimetor.cashier.uidata.LoadingData;

public class BaseViewModel {

    private Handler mainHandler;
    private CsgLiveData<LoadingData> showLoadingEvent;
    private CsgLiveData<Void> dismissLoadingEvent;
    private CsgLiveData<Void> finishActivityEvent;

    public CsgLiveData<LoadingData> getShowLoadingEvent() {
        showLoadingEvent = createLiveData(showLoadingEvent);
        return showLoadingEvent;
    }

    public CsgLiveData<Void> getDismissLoadingEvent() {
        dismissLoadingEvent = createLiveData(dismissLoadingEvent);
        return dismissLoadingEvent;
    }

    public CsgLiveData<Void> getFinishActivityEvent() {
        finishActivityEvent = createLiveData(finishActivityEvent);
        return finishActivityEvent;
    }

    /**
     * Returns the given instance, or a new one if it is null; callers store the result back into
     * their field.
     */
    protected final <T> CsgLiveData<T> createLiveData(CsgLiveData<T> liveData) {
        if (liveData == null) {
            liveData = new CsgLiveData<>();
        }
        return liveData;
    }

    public void showLoading(final LoadingData loadingData) {
        postUi(new Runnable() {
            @Override
            public void run() {
                showLoadingEvent.setValue(loadingData);
            }
        });
    }

    public void closeLoading() {
        postUi(new Runnable() {
            @Override
            public void run() {
                dismissLoadingEvent.call();
            }
        });
    }

    public void finishActivity() {
        postUi(new Runnable() {
            @Override
            public void run() {
                finishActivityEvent.call();
            }
        });
    }

    /**
     * Posting always queues, even from the UI thread, so runnables run later and in post order.
     */
    public void postUi(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
