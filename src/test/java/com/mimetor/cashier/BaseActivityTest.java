/*
 * Tests two BaseActivity behaviours under Robolectric. One is the loading dialog that
 * CashierActivity shows and hides with its turning ring. The other is how requestNeedPermission
 * routes already granted permissions, and later permission answers, to passPermission or
 * failPermission. The permission test uses a small subclass that records each callback in order.
 */
package com.mimetor.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.mimetor.cashier.ui.BaseActivity;
import com.mimetor.cashier.ui.CashierActivity;
import com.mimetor.cashier.viewmodel.BaseViewModel;
import com.mimetor.cashier.widget.MProgressBar;
import com.mimetor.cashier.widget.MaterialProgressDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void loadingShowsTurningRingThenHides() {
        // A real cashier screen is opened through Host, since showLoading and dismissLoading are
        // called on CashierActivity.
        CashierActivity cashier = Host.openCashier("1").cashier.get();

        cashier.showLoading(false);
        // One looper pass lets anything showLoading posted run before the dialog is inspected.
        Host.runUntil(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The progress bar is expected as the first child of the dialog's content view.
        MProgressBar bar = (MProgressBar) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        MaterialProgressDrawable ring = (MaterialProgressDrawable) bar.getDrawable();
        assertTrue(ring.isRunning());

        cashier.dismissLoading();
        assertFalse(dialog.isShowing());
        // Dismissing must also stop the ring, so its frame runnable no longer reposts itself on
        // the view.
        assertFalse(ring.isRunning());
    }

    /**
     * A host screen on BaseActivity that keeps what it is told of its permissions.
     */
    public static class PermissionActivity extends BaseActivity {
        final List<String> passed = new ArrayList<>();
        final List<String> failed = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the base class builds
            // its views.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected BaseViewModel initViewModel() {
            return new BaseViewModel();
        }

        @Override
        public void passPermission(String permission) {
            passed.add(permission);
        }

        @Override
        public void failPermission(String permission) {
            failed.add(permission);
        }
    }

    @Test
    public void permissionAnswersReachPassOrFail() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is already granted, so passPermission is called at once with no system request
        // recorded.
        activity.requestNeedPermission(Manifest.permission.CAMERA);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), activity.passed);

        activity.requestNeedPermission(Manifest.permission.RECORD_AUDIO);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The answer carries two permissions: the denied RECORD_AUDIO goes to failPermission and
        // the granted CAMERA to passPermission, so passed now holds CAMERA twice.
        activity.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), activity.failed);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.CAMERA), activity.passed);
    }
}
