/*
 * Background task that checks Google billing for unconsumed items and then asks the WA server to
 * create an order for one SKU before the Google purchase flow opens. doInBackground reads global
 * values from WASdkProperties, signs them with an MD5 hash and posts them; on a server code of 200
 * it writes the order data into the shared WASkuDetails. onPostExecute then passes that same
 * details object to GoogleIabManager.launchPurchaseFlow, which builds the payload from the fields
 * set here. Any other code goes to the callback's onError. Cancellation reports the result to
 * GooglePayReporter and calls onCancel.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.GgSdkVersion;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.InventoryException;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.track.model.WAEvent;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WA服务端订单生成接口交互
 */
class CreateOrderTask extends AsyncTask<String, Integer, WAPurchaseResult> {
    /**
     * The manager supplies the billing helper, the application context and the SKU-to-productId
     * map, and later receives the purchase flow.
     */
    final GoogleIabManager manager;
    private Activity activity;
    /**
     * This object is changed in place on success, so the caller's cached entry carries the orderId
     * and default-currency fields afterwards.
     */
    private WASkuDetails details;
    private WACallback callback;

    public CreateOrderTask(GoogleIabManager manager, Activity activity, WASkuDetails details, WACallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.details = details;
        this.callback = callback;
    }

    @Override
    protected WAPurchaseResult doInBackground(String... strings) {
        LogUtil.d(GgLogTag.TAG, "WAGoogleIab--Creating order on wa server.");

        WAPurchaseResult purchaseResult = new WAPurchaseResult();
        purchaseResult.setPlatform("GOOGLE");

        // execute must get the extra info as its first argument; without it the task returns 400
        // before any network or billing call.
        if (strings == null || strings.length < 1) {
            purchaseResult.setCode(400);
            purchaseResult.setMessage("Parameter error");
            return purchaseResult;
        }

        String extraInfo = strings[0];

        // 为避免重复购买同一商品，此处判断是否有未消耗的商品
        try {
            // This is a blocking query, which is acceptable because it runs on the AsyncTask
            // worker thread.
            Inventory inventory = manager.iabHelper.queryInventory(true, null);
            if (inventory != null) {
                List<String> ownedSkuList = inventory.getSkusOfType("inapp");
                // Only owned items of type "inapp" are checked. If the requested SKU is among
                // them, no new order is made and the caller gets -505.
                if (ownedSkuList.contains(details.getSku())) {
                    purchaseResult.setCode(-505);
                    purchaseResult.setMessage("You have owned this sku and unconsumed, please try again later");

                    // 将未消耗的订单上报服务端
                    GooglePayReporter.getInstance().reportGooglePurchase(inventory.getPurchase(
                            details.getSku()), 1, false);
                    // The requested SKU was already reported just above, so it is removed here and
                    // each of the other owned SKUs is reported once.
                    ownedSkuList.remove(details.getSku());
                    for (String skuId : ownedSkuList) {
                        GooglePayReporter.getInstance().reportGooglePurchase(inventory.getPurchase(skuId), 1, false);
                    }
                    return purchaseResult;
                }
            }
        } catch (InventoryException e) {
            purchaseResult.setCode(400);
            purchaseResult.setMessage("Query inventory error");

            LogUtil.e(GgLogTag.TAG, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));

            return purchaseResult;
        }

        // The payment-initiated event is tracked only after the unconsumed check passes, so
        // blocked attempts are not counted.
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment").build().track(manager.context);

        // 参数
        String userId = WASdkProperties.getInstance().getUserId();
        String gameUserId = WASdkProperties.getInstance().getGameUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String cpsChannel = WASdkProperties.getInstance().getChannel();
        String collectionInfo = WASdkProperties.getInstance().getCollectionInfo();

        // The field order here is part of the signature and must match the server's. For example,
        // appId "a", appKey "k", clientId "c", currency "USD", extra "x", micros 990000, productId
        // "p", version "v", serverId "s", gameUserId "g", userId "u" and no channel give
        // "akGOOGLEcUSDx990000pvsgu" followed by collectionInfo. A null value is appended as the
        // text "null".
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey())
                .append("GOOGLE")
                .append(WASdkProperties.getInstance().getClientId())
                .append(details.getPriceCurrencyCode())
                .append(extraInfo)
                .append(details.getPriceAmountMicros())
                .append(manager.productIdBySku.get(details.getSku()))
                .append(GgSdkVersion.version)
                .append(serverId).append(gameUserId).append(userId);
        // The channel is added to both the signature and the params only when it is non-empty, so
        // these two checks must stay in step.
        if (!StringUtil.isEmpty(cpsChannel)) {
            signBuilder.append(cpsChannel);
        }
        signBuilder.append(collectionInfo);


        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(signBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(GgLogTag.TAG, "WAGoogleIab--Create order request sign error:" + LogUtil.getStackTrace(e));

            purchaseResult.setCode(400);
            purchaseResult.setMessage("Get md5 sign error");
            return purchaseResult;
        }

        // Http请求
        try {

            // A TreeMap keeps the keys sorted by name, so the parameters are passed in a fixed
            // alphabetical order.
            SortedMap<String, Object> params = new TreeMap<>();
            params.put("sdkVer", GgSdkVersion.version);
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());

            params.put("userId", userId);
            params.put("gameUserId", gameUserId);
            params.put("serverId", serverId);
            params.put("channel", "GOOGLE");

            params.put("productId", manager.productIdBySku.get(details.getSku()));
            params.put("productName", details.getTitle());
            params.put("orderAmountMicros", details.getPriceAmountMicros());
            params.put("currencyCode", details.getPriceCurrencyCode());
            params.put("extInfo", extraInfo);
            if (!StringUtil.isEmpty(cpsChannel)) {
                params.put("cpsChannel", cpsChannel);
            }
            params.put("collectionInfo", collectionInfo);

            params.put("osign", osign);

            HttpResult<String> result = HttpRequest.httpPostRequest(GgLogTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/pay/create_order.do", params);
            String responseData = result.getResponseData();

            LogUtil.d(GgLogTag.TAG, "WAGoogleIab--CreateOrder/response data:" + responseData);

            // A non-200 HTTP status is mapped to 400, whatever the body says. A 200 status passes
            // the JSON code and msg through unchanged.
            if (200 == result.getResponseCode()) {
                JSONObject jo = new JSONObject(responseData);
                int code = jo.optInt("code");
                String msg = jo.optString("msg");

                purchaseResult.setCode(code);
                purchaseResult.setMessage(msg);

                // Missing JSON fields fall back to optString's empty string or optLong's 0, and
                // those values go into the details and later into the payload.
                if (200 == code) {
                    String orderId = jo.optString("orderId");
                    String defaultCurrency = jo.optString("defaultCurrency");
                    long defaultAmountMicro = jo.optLong("defaultAmountMicro");
                    long virtualCoinAmount = jo.optLong("virtualCoinAmount");
                    String virtualCurrency = jo.optString("virtualCurrency");

                    details.setDefaultCurrency(defaultCurrency);
                    details.setDefaultAmountMicro(defaultAmountMicro);
                    details.setVirtualCoinAmount(virtualCoinAmount);
                    details.setVirtualCurrency(virtualCurrency);
                    details.setOrderId(orderId);
                }
            }
            else {
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Create order failed: Http request error--" + responseData);

                LogUtil.e(GgLogTag.TAG, "WAGoogleIab--Create order error，response data is null");
            }
        } catch (IOException e) {
            // Network and JSON parse failures both give -205, with the exception message added to
            // the message text.
            purchaseResult.setCode(-205);
            purchaseResult.setMessage("Create order failed: IOException--" + e.getMessage());

            LogUtil.e(GgLogTag.TAG, "WAGoogleIab--Create order, IOException:" + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            purchaseResult.setCode(-205);
            purchaseResult.setMessage("Create order failed: JSONException--" + e.getMessage());

            LogUtil.e(GgLogTag.TAG, "WAGoogleIab--Create order, JSONException:" + LogUtil.getStackTrace(e));
        }

        return purchaseResult;
    }

    @Override
    protected void onCancelled(@NonNull WAPurchaseResult wapPurchaseResult) {
        if (200 == wapPurchaseResult.getCode()) {
            wapPurchaseResult.setCode(-100);
            wapPurchaseResult.setMessage("Canceled on creating order");
        }

        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        GooglePayReporter.getInstance().reportPurchaseResult(userId, serverId
                , details == null ? null : details.getOrderId()
                , null, wapPurchaseResult, true, null);

        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    protected void onPostExecute(@NonNull WAPurchaseResult wapPurchaseResult) {
        super.onPostExecute(wapPurchaseResult);
        // When the task is cancelled, this follows the same steps as onCancelled with a result:
        // rewrite 200 to -100, report, then call onCancel.
        if (isCancelled()) {
            if (200 == wapPurchaseResult.getCode()) {
                wapPurchaseResult.setCode(-100);
                wapPurchaseResult.setMessage("Canceled on creating order");
            }

            String userId = WASdkProperties.getInstance().getUserId();
            String serverId = WASdkProperties.getInstance().getServerId();
            GooglePayReporter.getInstance().reportPurchaseResult(userId, serverId
                    , details == null ? null : details.getOrderId()
                    , null, wapPurchaseResult, true, null);

            if (callback != null) {
                callback.onCancel();
            }
        }
        else {
            switch (wapPurchaseResult.getCode()) {
                // Only code 200 continues to the Google purchase window. Any other code, including
                // -505 and -205, is treated as a WA-side failure.
                case 200:
                    // 成功
                    manager.launchPurchaseFlow(activity, details, callback);
                    break;
                default:
                    // WA服务端错误
                    if (callback != null) {
                        callback.onError(wapPurchaseResult.getCode(), wapPurchaseResult.getMessage(), wapPurchaseResult, null);
                    }
                    break;

            }
        }
    }
}
