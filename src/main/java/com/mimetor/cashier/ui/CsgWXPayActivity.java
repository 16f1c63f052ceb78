/*
 * Sends a WeChat pay request built from the JSON passed in the payInfo extra, then returns
 * RESULT_OK to the caller once WeChat answers or the user comes back. The app id is read from the
 * JSON first, because both the API instance and the request need it. Completion is detected in two
 * ways: onResp for pay or mini-program responses, and any resume after the first one. The second
 * covers a return from WeChat that arrives without a callback.
 */
package com.mimetor.cashier.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mimetor.cashier.R;
import com.mimetor.cashier.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付界面
 * 
 *
 */

public class CsgWXPayActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "CsgWXPayActivity";
	private IWXAPI api;
	/**
	 * False until the first onResume, so the resume that follows launch does not finish the
	 * activity.
	 */
	private boolean firstResume = false;
	private String wxAppId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ypwxpay);
		
		JSONObject jsonObj=initData();
		// initData may already have called finish() when appid is missing; in that case nothing is
		// registered or sent.
		if (isFinishing()) {
			return;
		}

		api = WXAPIFactory.createWXAPI(this, wxAppId, true);
		boolean handleIntent = api.handleIntent(getIntent(), this);
		Log.i(TAG, "onCreate " + handleIntent);
		
		boolean registerApp = api.registerApp(wxAppId);
		Log.d(TAG, "register " + registerApp);
		
		requestWXPay(jsonObj);

	}
	
	/**
	 * Returns the parsed payload only when it has an appid; otherwise it shows a toast, finishes,
	 * and returns null.
	 */
	private JSONObject initData(){
		try {
			String payInfo = getIntent().getStringExtra("payInfo");
			
			JSONObject jsonObj = new JSONObject(payInfo);
			if(jsonObj.has("appid")){
				wxAppId = jsonObj.getString("appid");
				return jsonObj;
			}else {
				Toast.makeText(this, "微信支付参数异常", Toast.LENGTH_SHORT).show();
				finish();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

	private void requestWXPay(JSONObject jsonObj){
		try {
			PayReq request = new PayReq();
			request.appId = wxAppId;
			request.partnerId = jsonObj.getString("partnerid");
			request.prepayId = jsonObj.getString("prepayid");
			request.packageValue = jsonObj.getString("package");
			request.nonceStr = jsonObj.getString("noncestr");
			request.timeStamp = jsonObj.getString("timestamp");
			// The signature is read from the paySign key, while the other keys are lowercase.
			request.sign = jsonObj.getString("paySign");
			api.sendReq(request);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请检查您是否安装微信", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}

	@Override
	protected void onResume() {

		// The first resume follows onCreate; a later one means the user came back from WeChat, so
		// the caller is answered even without onResp.
		if (firstResume) {
			setResultAndFinish();
		} else {
			firstResume = true;
		}
		super.onResume();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Both response types end the flow with RESULT_OK whatever errCode is; CashierActivity
		// then queries the server for the real status.
		if (ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM == resp.getType() || ConstantsAPI.COMMAND_PAY_BY_WX == resp.getType()) {
			LogUtil.log(TAG + "  onResp code:" + resp.errCode);
			
			setResultAndFinish();
			
		}
	}
	
	private void setResultAndFinish() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so getIntent reflects the latest delivery before WeChat's
		// callback is dispatched.
		setIntent(intent);
		boolean handleIntent = api.handleIntent(intent, this);
		Log.d(TAG, "onNewIntent handle " + handleIntent);
	}
}
