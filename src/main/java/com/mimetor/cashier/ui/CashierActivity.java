/*
 * Hosts the web cashier page in a WebView, exposes a JsBridge to its script, and starts native
 * Alipay or WeChat payment when payOrder is called. After either native flow returns, the view
 * model is asked to query the order status. The observed status string is then mapped to a
 * PayResult, which either redirects the WebView to a result page or is stored on CsgCashier before
 * finishing, depending on isShowResultPage. Alipay runs on a worker thread and posts its result
 * map back to the main thread through aliHandler; WeChat runs in CsgWXPayActivity and answers
 * through onActivityResult.
 */
package com.mimetor.cashier.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mimetor.cashier.CsgCashier;
import com.mimetor.cashier.R;
import com.mimetor.cashier.data.CsgSdkData;
import com.mimetor.cashier.data.OrderData;
import com.mimetor.cashier.listener.PayResult;
import com.mimetor.cashier.listener.PayWay;
import com.mimetor.cashier.listener.ResultCode;
import com.mimetor.cashier.scripthandler.IScriptHandler;
import com.mimetor.cashier.scripthandler.JsBridge;
import com.mimetor.cashier.uidata.Observer;
import com.mimetor.cashier.utils.LogUtil;
import com.mimetor.cashier.viewmodel.BaseViewModel;
import com.mimetor.cashier.viewmodel.CashierViewModel;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收银台界面
 * 
 *
 */

public class CashierActivity extends BaseActivity implements IScriptHandler.PayOrderCallback {
	/**
	 * Message tag that identifies the Alipay result in aliHandler.
	 */
	private static final int ALI_PAY_FLAG = 0x2a3;
	/**
	 * Request code matched in onActivityResult to recognise the return from CsgWXPayActivity.
	 */
	private static final int WX_PAY_REQUEST = 0x2a4;

	private WebView mWebView;
	private JsBridge jsBridge;
	private CashierViewModel mCashierViewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier);
		AndroidBug5497Workaround.assistActivity(this);
		mWebView=findViewById(R.id.webView);
		initWebViewSetting();
		LogUtil.log(CsgSdkData.getInstance().getCashierUrl());
		mWebView.loadUrl(CsgSdkData.getInstance().getCashierUrl());

	}
	
	@Override
	protected BaseViewModel initViewModel() {
		// Called from BaseActivity.onCreate before this class's onCreate body, so the WebView does
		// not exist yet; the status observer is registered before any page loads.
		mCashierViewModel=new CashierViewModel();
		
		mCashierViewModel.getOrderStatus().observe(new Observer<String>() {
			
			@Override
			public void onChange(String result) {
				// Null or empty statuses are ignored.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				// Statuses are compared case-insensitively: three strings count as success and
				// CLOSED counts as failure; UNPAY and any other value produce no result.
				if(result.equalsIgnoreCase("COMPLETED")||
						result.equalsIgnoreCase("ASSUREING")||
								result.equalsIgnoreCase("ASSURE_CONFIRMING")){
					//支付成功
					setResult(new PayResult(ResultCode.SUCCESS, "支付成功", OrderData.getInstance().getPayTool()));
				}else if(result.equalsIgnoreCase("CLOSED")){
					//支付关闭
					setResult(new PayResult(ResultCode.FAIL, "支付关闭", OrderData.getInstance().getPayTool()));
				}else if(result.equalsIgnoreCase("UNPAY")){
					//未支付
				}
				
			}
		});
		
		return mCashierViewModel;
	}

	/**
	 * 设置跳转结果
	 * @param payResult
	 */
	private void setResult(PayResult payResult){
		try {
			// With the result page enabled, the activity stays open and the WebView navigates to
			// the result page; the PayResult is not stored on CsgCashier on this path.
			if(CsgSdkData.getInstance().isShowResultPage()){
				if (mWebView == null) {
					return;
				}
				
				// For example, a failure with an empty message yields
				// orderStatus=fail&senceType=APP&message= followed by the URL-encoded fallback
				// text. URLEncoder can throw UnsupportedEncodingException, which the outer catch
				// absorbs.
				String queryString=(payResult.getCode()==ResultCode.SUCCESS)?("orderStatus=success&senceType=APP&message="+ URLEncoder.encode("支付成功", "UTF-8"))
						:("orderStatus=fail&senceType=APP&message="+URLEncoder.encode(TextUtils.isEmpty(payResult.getMessage())? "交易关闭" : payResult.getMessage(), "UTF-8"));
				
				// The result page path is appended to the configured base URL.
				String redirectUrl=CsgSdkData.getInstance().getBaseUrl()+"/app/order_result.html?"+queryString;
				mWebView.loadUrl(redirectUrl);
			}else {
				CsgCashier.getInstance().setPayResult(payResult);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWebViewSetting() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持JS
		settings.setDefaultTextEncodingName("UTF-8");

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);// 开启DOM存储
		settings.setAppCacheEnabled(true);// 打开H5的缓存
		settings.setDatabaseEnabled(true);// 开启数据库存储
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 允许https加载http的图片等被动资源
		}
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 根据cache-control决定是否从网络上取数据。
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setAllowFileAccess(true);// 允许文件打开
		settings.setTextZoom(100);

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		mWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

		mWebView.setWebChromeClient(new WebChromeClient());
		jsBridge = new JsBridge(this, mWebView, this);
		// Page script reaches the bridge under the name CsgAppJsbridge; the activity is passed to
		// the bridge as its PayOrderCallback.
		mWebView.addJavascriptInterface(jsBridge, "CsgAppJsbridge");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the WeChat activity triggers a status query; the payment
		// outcome itself comes from the queried order status, not from this result code.
		if ((requestCode == WX_PAY_REQUEST) && (resultCode == RESULT_OK)) {
			LogUtil.log("onActivityResult WX_PAY_REQUEST");
			if (mCashierViewModel != null) {
				mCashierViewModel.queryOrderStatus();
			}
		}
	}

	@Override
	public void payOrder(String payInfo) {
		// The pay tool stored in OrderData decides the channel; an empty or unrecognised tool does
		// nothing.
		String payTool =  OrderData.getInstance().getPayTool();
		if (TextUtils.isEmpty(payTool)) {
			return;
		}
		if (payTool.equalsIgnoreCase(PayWay.ALIPAY_APP.toString())) {
			startAliPay(payInfo);
		} else if (payTool.equalsIgnoreCase(PayWay.WECHAT_APP.toString())) {
			startWXpay(payInfo);
		}
	}
	
	private void startWXpay(String payInfo) {
		if (TextUtils.isEmpty(payInfo)) {
			// Missing payment info is reported straight to CsgCashier without finishing this
			// activity.
			CsgCashier.getInstance().setPayResult(new PayResult(ResultCode.FAIL, "支付失败,订单信息缺失"));
			return;
		}
		Intent wxPayIntent = new Intent(this, CsgWXPayActivity.class);
		wxPayIntent.putExtra("payInfo", payInfo);
		startActivityForResult(wxPayIntent, WX_PAY_REQUEST);
	}

	private void startAliPay(final String payInfo) {
		try {
			if (TextUtils.isEmpty(payInfo)) {
				CsgCashier.getInstance().setPayResult(new PayResult(ResultCode.FAIL, "支付失败,订单信息缺失"));
				return;
			}
			// PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and
			// hands its result map to the main-thread handler.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(CashierActivity.this);
					Map<String, String> result = alipay.payV2(payInfo, true);

					Message msg = new Message();
					msg.what = ALI_PAY_FLAG;
					msg.obj = result;
					aliHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			Toast.makeText(this, "拉起支付宝失败,请检查您是否安装", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Bound to the main looper, so the result is handled and the status query is started on the UI
	 * thread, whichever thread sent the message.
	 */
	private Handler aliHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ALI_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				Map<String, String> result = (Map<String, String>) msg.obj;
				/**
				 * 同步返回成功后再向服务端查询订单状态
				 */
				String resultStatus = result.get("resultStatus");
				if (TextUtils.equals(resultStatus, "9000")) {
					if(mCashierViewModel!=null){
						mCashierViewModel.queryOrderStatus();
					}
				} else {
	              // Any other status only logs the memo field, and no PayResult is produced.
	              LogUtil.log(result.get("memo"));
				}
				break;
			}
			}
		};
	};

	@Override
	public void onBackPressed() {
		try {
			// While the result page is enabled, the back key is swallowed entirely.
			if(CsgSdkData.getInstance().isShowResultPage()){
				return ;
			}
			if (jsBridge==null) {
				finish();
			} else {
				// Back asks the page to close through the bridge with code 1 and a cancel message;
				// if building or sending that fails, the catch simply finishes the activity.
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("code", 1);
				jsonResult.put("message", "取消支付");
				jsBridge.closePage(jsonResult.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Order data is cleared whenever this activity is destroyed.
		OrderData.getInstance().clearOrderData();
		mCashierViewModel.setFinish(true);
		if (mWebView != null) {
			// Detaches the WebView from its parent before destroy() and nulls the field, so later
			// calls to setResult hit the null check and skip the redirect.
			if (mWebView.getParent() != null) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.destroy();
			mWebView = null;
		}
	}

}
