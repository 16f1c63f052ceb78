/*
 * Polls the order status endpoint for the order held in OrderData and publishes the final trade
 * status through orderStatus. queryOrderStatus grants three attempts. Each attempt sends the pay
 * tool as JSON with the order token as Authorization and shows loading, and an unsettled or failed
 * answer schedules the next attempt one second later on the main handler. Polling ends on a
 * settled status, a parse error, empty data, used-up attempts or setFinish(true), and every UI
 * event is fired on the main thread.
 */
package com.mimetor.cashier.viewmodel;

import android.text.TextUtils;

import com.mimetor.cashier.data.OrderData;
import com.mimetor.cashier.netsdk.NetCallSdk;
import com.mimetor.cashier.network.NetCallback;
import com.mimetor.cashier.network.NetResponse;
import com.mimetor.cashier.uidata.CsgLiveData;
import com.mimetor.cashier.uidata.LoadingData;
import com.mimetor.cashier.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CashierViewModel extends BaseViewModel {

    /**
     * Once true, every later attempt, including one already scheduled, returns without a request.
     */
    private boolean isFinish;
    private CsgLiveData<String> orderStatus = new CsgLiveData<>();
    /**
     * Remaining attempts, decremented before each request.
     */
    private int queryStatusTotal = 3;

    public CsgLiveData<String> getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(final String status) {
        postUi(new Runnable() {
            @Override
            public void run() {
                orderStatus.setValue(status);
            }
        });
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * 查询订单状态
     */
    public void queryOrderStatus() {
        queryStatusTotal = 3;
        queryOrderStatusReal();
    }

    private void queryOrderStatusReal() {
        // Without a pay tool or order token, nothing is sent and loading is not touched.
        if (TextUtils.isEmpty(OrderData.getInstance().getPayTool()) || TextUtils.isEmpty(OrderData.getInstance().getOrderToken())) {
            return;
        }
        if (isFinish) {
            return;
        }
        // For example, starting from 3, requests go out as the count drops to 2, 1 and 0; the
        // fourth call finds 0, hides loading and stops.
        if (queryStatusTotal < 1) {
            closeLoading();
            return;
        }
        queryStatusTotal--;
        LogUtil.log("queryStatusTotal----" + queryStatusTotal);
        JSONObject object = new JSONObject();
        try {
            object.put("payTool", OrderData.getInstance().getPayTool());
        } catch (Exception e) {
        }
        HashMap<String, String> headerMap = new HashMap<>();
        // The token is sent as the raw header value, with no scheme prefix added here.
        headerMap.put("Authorization", OrderData.getInstance().getOrderToken());
        new NetCallSdk("/cashier/orderStatus", object, headerMap).execute(new NetCallback() {
            @Override
            public void onPreExecute() {
                // Loading is shown again on each attempt, so the indicator stays up across retries
                // until closeLoading runs.
                showLoading(new LoadingData(false, ""));
            }

            @Override
            public void onResponse(final NetResponse netResponse) {
                postUi(new Runnable() {
                    @Override
                    public void run() {
                        if (netResponse != null && netResponse.isSuccess()) {
                            String data = netResponse.getData();
                            if (!TextUtils.isEmpty(data)) {
                                LogUtil.log(data);
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // A missing data object or tradeStatus key throws and lands in
                                    // the catch below.
                                    JSONObject orderInfo = jsonObject.getJSONObject("data");
                                    String status = orderInfo.getString("tradeStatus");
                                    // An empty status or UNPAY (in any case) means the order is
                                    // not settled yet, so retry after a delay. A null or failed
                                    // response retries the same way. A parse error or empty data
                                    // hides loading and schedules nothing.
                                    if (TextUtils.isEmpty(status) || status.equalsIgnoreCase("UNPAY")) {
                                        queryOrderStatusDelay();
                                    } else {
                                        closeLoading();
                                        setOrderStatus(status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    closeLoading();
                                }
                            } else {
                                closeLoading();
                            }
                        } else {
                            queryOrderStatusDelay();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does not reset the count, so retries share the budget set by queryOrderStatus.
     */
    private void queryOrderStatusDelay() {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryOrderStatusReal();
            }
        }, 1000);
    }

}
