/*
 * Tests CsgCashier.openCashier and the screen it starts. The page loads in a JavaScript-enabled
 * LollipopFixedWebView that exposes the JsBridge interface. showResultPage defaults to true in
 * CsgSdkData. Bad arguments are refused before anything starts. The page shrinks while the
 * keyboard covers the window.
 */
package com.mimetor.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mimetor.cashier.data.CsgSdkData;
import com.mimetor.cashier.scripthandler.JsBridge;
import com.mimetor.cashier.widget.LollipopFixedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class CsgCashierTest {

    @Test
    public void openCashierLoadsCashierUrlWithBridge() {
        Host host = Host.openCashier("1");

        WebView webView = host.webView();
        assertTrue(webView instanceof LollipopFixedWebView);
        assertEquals(Host.CASHIER_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(host.page() instanceof JsBridge);
    }

    @Test
    public void resultPageIsShownUnlessCashierInfoSaysOtherwise() {
        // CsgSdkData is a singleton, so this call first sets showResultPage false; the next call
        // without the key must reset it, not keep the old value.
        Host.openCashier("0");
        assertFalse(CsgSdkData.getInstance().isShowResultPage());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CsgCashier.getInstance().openCashier(activity, "{\"cashierUrl\":\"" + Host.CASHIER_URL + "\"}", null);
        assertTrue(CsgSdkData.getInstance().isShowResultPage());
    }

    @Test
    public void openCashierRefusesBadArguments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = RuntimeEnvironment.getApplication();
        // Refused cases: a null context, empty info, a context that is not an Activity, info
        // without cashierUrl, and text that is not JSON; each must throw IllegalArgumentException.
        assertRefused(null, "{\"cashierUrl\":\"http://127.0.0.1/\"}");
        assertRefused(activity, "");
        assertRefused(application, "{\"cashierUrl\":\"http://127.0.0.1/\"}");
        assertRefused(activity, "{\"showResultPage\":\"0\"}");
        assertRefused(activity, "cashierUrl");
        // None of the refused calls may have started the cashier screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertRefused(Context context, String cashierInfo) {
        try {
            CsgCashier.getInstance().openCashier(context, cashierInfo, null);
            fail("accepted " + cashierInfo);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void keyboardShrinksPageToVisibleHeight() {
        Host host = Host.openCashier("1");
        View page = host.webView();
        int windowHeight = page.getRootView().getHeight();
        // Robolectric's visible frame is the display: a smaller one is a window the keyboard covers.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        // With half the window visible, more than a quarter is covered, so the page takes the
        // visible height.
        display.setHeight(windowHeight / 2);
        // Calls the global layout listeners directly so the keyboard handling runs now.
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(windowHeight / 2, page.getLayoutParams().height);

        // Nothing is covered any more, so the page gets back its original MATCH_PARENT height.
        display.setHeight(windowHeight);
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
    }
}
