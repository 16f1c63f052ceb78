/*
 * Base activity for the cashier screens: it wires a subclass-supplied view model's loading,
 * dismiss and finish events to a shared loading dialog and to finish(), and it routes runtime
 * permission requests into two overridable callbacks. onCreate calls initViewModel before
 * initLiveData, so a subclass must return a non-null view model from initViewModel. That call
 * happens inside super.onCreate, before the rest of any subclass onCreate body runs. Permission
 * outcomes reach passPermission or failPermission either immediately, when already granted, or
 * later through onRequestPermissionsResult.
 */
package com.mimetor.cashier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mimetor.cashier.R;
import com.mimetor.cashier.uidata.LoadingData;
import com.mimetor.cashier.uidata.Observer;
import com.mimetor.cashier.viewmodel.BaseViewModel;
import com.mimetor.cashier.widget.MProgressBar;

public abstract class BaseActivity extends AppCompatActivity {
	
	/**
	 * Request code tagging permission requests, so onRequestPermissionsResult ignores results that
	 * belong to other requests.
	 */
	private static final int REQUEST_PERMISSION_CODE = 100;
	/**
	 * Loading dialog, created lazily on the first showLoading call and reused afterwards.
	 */
	private AppCompatDialog mAppCompatDialog;
	private MProgressBar progressBar;
	private BaseViewModel mBaseViewModel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before initLiveData, which dereferences the stored view model.
		mBaseViewModel=initViewModel();
		
		initLiveData();
	}
	
	protected abstract BaseViewModel initViewModel();
	
	
	protected void initLiveData() {
		// Each loading event shows the dialog, taking its cancelable flag from the event data.
		mBaseViewModel.getShowLoadingEvent().observe(new Observer<LoadingData>() {
            @Override
            public void onChange(LoadingData data) {
                showLoading(data.isCancel());
            }
        });
        
		mBaseViewModel.getDismissLoadingEvent().observe(new Observer<Void>() {
            @Override
            public void onChange(Void v) {
                dismissLoading();
            }
        });
        
		mBaseViewModel.getFinishActivityEvent().observe(new Observer<Void>() {
            @Override
            public void onChange(Void v) {
                finish();
            }
        });
	}
	
	public void showLoading(boolean cancel) {
		// Returns early once finish() has begun, so a late loading event cannot pop a dialog over
		// a closing screen.
		if (isFinishing()) {
			return;
		}
		if (mAppCompatDialog == null) {
			mAppCompatDialog = new AppCompatDialog(this, R.style.LoadingDialog);
			// Dialog content is 46dp square; for example, at density 2.0 this is 92 pixels,
			// truncated to int.
			int px = (int) (getResources().getDisplayMetrics().density * 46.0F);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(px, px);
			progressBar = new MProgressBar(this);
			mAppCompatDialog.setContentView(progressBar, layoutParams);
		}
		// The cancelable flag is reapplied on every call, so a reused dialog follows the latest
		// request.
		mAppCompatDialog.setCancelable(cancel);
		if (cancel) {
			mAppCompatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		// Avoids a second show() when another loading event arrives while the dialog is already
		// visible.
		if (!mAppCompatDialog.isShowing()) {
			mAppCompatDialog.show();
		}
	}

	public void dismissLoading() {
		// Guards against dismissing a dialog that was never created, is already hidden, or belongs
		// to a finishing activity.
		if (!isFinishing()&&mAppCompatDialog != null && mAppCompatDialog.isShowing()) {
			mAppCompatDialog.dismiss();
		}
	}

	/**
	 * 请求权限，已拥有的权限直接回调passPermission
	 *
	 */
	public void requestNeedPermission(String permission) {
		// When the permission is missing, the system prompt is shown and the outcome arrives
		// asynchronously through onRequestPermissionsResult.
		if (lacksPermission(this, permission)) {
			ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_PERMISSION_CODE);
		} else {
			passPermission(permission);
		}
	}

	/**
	 * 判断是否缺少权限
	 *
	 */
	public static boolean lacksPermission(Context context, String permission) {
		// Only PERMISSION_DENIED counts as lacking; checkSelfPermission returns either granted or
		// denied.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CODE) {
			// permissions and grantResults are parallel arrays, and each entry goes to exactly one
			// of the two callbacks; an empty array calls neither.
			for (int i=0;i<permissions.length;i++) {
				String per = permissions[i];
				int result = grantResults[i];
				if (result == PackageManager.PERMISSION_GRANTED) {
					passPermission(per);
				} else {
					failPermission(per);
				}
			}
		}
	}

	/**
	 * 获取权限成功，子Activity重写该方法
	 *
	 */
	public void passPermission(String permission) {
	}

	/**
	 * 获取权限失败，子Activity重写该方法
	 *
	 */
	public void failPermission(String permission) {
	}

}
