/*
 * Static entry points that send SDK pay calls to every component registered under the PAY module,
 * or only to the GOOGLE one for a purchase. Each call collects the components again through
 * pays(). Where several components may answer one callback, oneShot wraps that callback so only
 * the first answer gets through. queryInventory first loads the game's sku-to-product-id list from
 * the WA server on a WAExecutor task. It then switches to the main thread and gives that list to
 * each component before asking the component for inventory.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.WAConstants;
import com.wa.sdk.WASdkInterfaceVersion;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付模块代理类
 */
public final class WAPayProxy {

    /**
     * Used both as the log text and as the 400 error message when no PAY component is configured
     * or can be created.
     */
    private static final String NOT_FOUND = "No platform found with module named \"PAY\"";

    /**
     * Sets up every PAY component; the callback gets the first answer.
     */
    public static void initialize(Activity activity, WACallback<WAResult> callback) {
        List<WAIPay> pays = pays();
        if (pays.isEmpty()) {
            LogUtil.e(WAConstants.TAG, NOT_FOUND);
            if (callback != null) {
                callback.onError(400, NOT_FOUND, null, null);
            }
            return;
        }
        // Created once, outside the loop. A separate wrapper for each component would let every
        // component's answer through to the caller.
        WACallback<WAResult> once = oneShot(callback);
        for (WAIPay pay : pays) {
            pay.initialize(activity, once);
        }
    }

    /**
     * Gets the game's product list (WA product id and store sku) from the WA server off the main
     * thread, hands it to every PAY component, then lets the component answer the callback.
     * Errors reach the callback on the main thread.
     */
    public static void queryInventory(final WACallback<WASkuResult> callback) {
        // Built on the main looper so that every error, and the final dispatch, run on the main
        // thread whichever thread called in.
        final Handler main = new Handler(Looper.getMainLooper());
        final List<WAIPay> pays = pays();
        if (pays.isEmpty()) {
            LogUtil.e(WAConstants.TAG, NOT_FOUND);
            postError(main, callback, 400, NOT_FOUND, null);
            return;
        }
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // The TreeMap keeps skus sorted. A sku listed twice keeps the product id from its
                // last entry.
                final Map<String, String> productIdBySku = new TreeMap<>();
                try {
                    fetchProductList(productIdBySku);
                } catch (Exception e) {
                    LogUtil.e(WAConstants.TAG, "Query product list error: " + LogUtil.getStackTrace(e));
                    postError(main, callback, 400, "Query product list error: " + e.getMessage(), e);
                    return;
                }
                // A reply that parsed but held no usable product, such as one with no products
                // array, ends here and never reaches the components.
                if (productIdBySku.isEmpty()) {
                    postError(main, callback, 400, "The product list is empty", null);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        WACallback<WASkuResult> once = oneShot(callback);
                        // Every component receives the same map instance, and receives it before
                        // its own queryInventory call.
                        for (WAIPay pay : pays) {
                            pay.fetchProductInformationForIds(productIdBySku);
                            pay.queryInventory(once);
                        }
                    }
                });
            }
        });
    }

    /**
     * Goes to the GOOGLE PAY component's pay; extInfo reaches the WA order as its extra info.
     */
    public static void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        // Only the GOOGLE channel component is used here, not the list from pays().
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent(WAConstants.CHANNEL_GOOGLE, WAConstants.MODULE_PAY);
        if (pay == null) {
            String err = "Platform \"" + WAConstants.CHANNEL_GOOGLE + "\" not found module named \"PAY\"";
            LogUtil.e(WAConstants.TAG, err);
            if (callback != null) {
                callback.onError(400, err, null, null);
            }
            return;
        }
        pay.pay(activity, productId, extInfo, callback);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        for (WAIPay pay : pays()) {
            // Uses |= rather than || so that every component still sees the result after one of
            // them returns true.
            result |= pay.onActivityResult(requestCode, resultCode, data);
        }
        return result;
    }

    public static void onDestroy() {
        for (WAIPay pay : pays()) {
            pay.onDestroy();
        }
    }

    /**
     * Posts /v1/pay/product_list.do and fills sku -> WA product id.
     */
    private static void fetchProductList(Map<String, String> productIdBySku) throws Exception {
        WASdkProperties properties = WASdkProperties.getInstance();
        Map<String, Object> params = new TreeMap<>();
        params.put("appId", properties.getSdkAppId());
        params.put("clientId", properties.getClientId());
        params.put("os", properties.getOS());
        params.put("sdkVer", WASdkInterfaceVersion.BUILD);
        // Request signature: the MD5 hex of app id, app key and client id, joined in that order
        // with no separator.
        params.put("osign", WAUtil.getMD5Hex(properties.getSdkAppId() + properties.getSdkAppKey() + properties.getClientId()));
        // Blocking network call; its only caller, queryInventory, runs it on a WAExecutor task.
        HttpResult<String> result = HttpRequest.httpPostRequest(WAConstants.TAG,
                properties.getSdkRequestBaseUrl() + "/v1/pay/product_list.do", params);
        // Failing either this check or the body code check throws, and queryInventory turns the
        // exception message into a 400 error for its callback.
        if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("http " + result.getResponseCode() + " " + result.getResponseData());
        }
        JSONObject json = new JSONObject(result.getResponseData());
        if (json.optInt("code") != 200) {
            throw new IllegalStateException(json.optInt("code") + " " + json.optString("msg"));
        }
        JSONArray products = json.optJSONArray("products");
        // A null products array skips the loop, and an element that is not an object makes
        // getJSONObject throw. Example: [{sku:a, productId:p1}, {sku:"", productId:p2}] fills only
        // a -> p1.
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String sku = product.optString("sku");
            String productId = product.optString("productId");
            if (!StringUtil.isEmpty(sku) && !StringUtil.isEmpty(productId)) {
                productIdBySku.put(sku, productId);
            }
        }
    }

    private static void postError(Handler main, final WACallback<WASkuResult> callback, final int code,
                                  final String message, final Throwable throwable) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message, null, throwable);
            }
        });
    }

    /**
     * Wraps a callback so that at most one onSuccess, onCancel or onError call is forwarded over
     * the wrapper's life. first() is synchronized, so only one answer gets through even when two
     * components reply from different threads. It marks the wrapper done even when the callback is
     * null, so a null callback is simply never called. Example: component A calls onError, then B
     * calls onSuccess; only the error reaches the caller.
     */
    private static <T> WACallback<T> oneShot(final WACallback<T> callback) {
        return new WACallback<T>() {
            private boolean done;

            private synchronized boolean first() {
                boolean first = !done && callback != null;
                done = true;
                return first;
            }

            @Override
            public void onSuccess(int code, String message, T result) {
                if (first()) {
                    callback.onSuccess(code, message, result);
                }
            }

            @Override
            public void onCancel() {
                if (first()) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, T result, Throwable throwable) {
                if (first()) {
                    callback.onError(code, message, result, throwable);
                }
            }
        };
    }

    private static List<WAIPay> pays() {
        List<WAIPay> pays = new ArrayList<>();
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_PAY).values()) {
            // A component the factory cannot create comes back null and is left out, so the list
            // can be shorter than the configured set or empty.
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (pay != null) {
                pays.add(pay);
            }
        }
        return pays;
    }
}
