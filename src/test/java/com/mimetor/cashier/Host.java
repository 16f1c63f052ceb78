/*
 * Each Host owns a fresh host activity and passes itself as the listener. openCashier uses a fixed
 * cashier URL, checks that the started intent targets CashierActivity and builds that activity
 * from it. results keeps each PayResult in arrival order. runUntil drives the main looper forward
 * for tests that wait on work from background threads.
 */
package com.mimetor.cashier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mimetor.cashier.listener.OnPayResultListener;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.scripthandler.JsBridge;
import com.mimetor.cashier.ui.CashierActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host app: opens the cashier from its activity, launches the CashierActivity that was
 * started and keeps what the listener gets.
 */
final class Host implements OnPayResultListener {
    /**
     * Robolectric's WebView only records the URLs it is asked to load, so tests compare against
     * this string.
     */
    static final String CASHIER_URL = "http://127.0.0.1/cashier.html";

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<PayResult> results = new ArrayList<>();
    ActivityController<CashierActivity> cashier;

    static Host openCashier(String showResultPage) {
        Host host = new Host();
        CsgCashier.getInstance().openCashier(host.activity,
                "{\"cashierUrl\":\"" + CASHIER_URL + "\",\"showResultPage\":\"" + showResultPage + "\"}", host);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the WebView and its
        // bridge exist once openCashier returns.
        host.cashier = Robolectric.buildActivity(CashierActivity.class, started).setup();
        return host;
    }

    @Override
    public void payResult(PayResult payResult) {
        results.add(payResult);
    }

    WebView webView() {
        return cashier.get().findViewById(R.id.webView);
    }

    /**
     * The bridge that the page calls as CsgAppJsbridge.
     */
    JsBridge page() {
        return (JsBridge) shadowOf(webView()).getJavascriptInterface("CsgAppJsbridge");
    }

    /**
     * Runs the main looper, its clock included, at least once and until done holds; fails after 10 s.
     */
    static void runUntil(BooleanSupplier done) {
        // The deadline is wall-clock, because the looper clock advances 100 ms per pass regardless
        // of real time spent on worker threads.
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the main-looper clock by 100 ms and runs what falls due, so delayed
            // posts such as polling steps fire; the 5 ms sleep gives background threads time to
            // post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!done.getAsBoolean());
    }
}
