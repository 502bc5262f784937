/*
 * Continues a purchase after a single-SKU lookup that ran because the SKU was not in the manager's
 * cache. A found WASkuDetails is handed to startCreateOrder with the saved activity and extra
 * info. A missing one, or a lookup error, goes to the caller's callback.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WASkuDetails;

/**
 * 内购商品详情查询回调
 */
class SkuDetailsCallback implements WACallback {

    final GoogleIabManager manager;
    final WACallback callback;
    final Activity activity;
    final String extraInfo;

    SkuDetailsCallback(GoogleIabManager manager, WACallback callback, Activity activity, String extraInfo) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
        this.extraInfo = extraInfo;
    }

    @Override
    public void onError(int errorCode, String msg, Object data, Throwable throwable) {
        onSkuDetailsError(errorCode, msg, (WASkuDetails) data, throwable);
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        onSkuDetailsReceived(code, msg, (WASkuDetails) data);
    }

    public void onSkuDetailsReceived(int code, String msg, WASkuDetails details) {
        // A success that carries no details is turned into error 400.
        if (details == null) {
            if (callback != null) {
                callback.onError(400, "sku dose not exits", null, null);
            }
        }
        else {
            // This leads to the same order-creation step as a cache hit, so the limit on frequent
            // operations applies here as well.
            manager.startCreateOrder(activity, details, extraInfo, callback);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void onSkuDetailsError(int errorCode, String msg, WASkuDetails details, Throwable throwable) {
        if (callback != null) {
            // The details argument is dropped, and the error code and message pass through
            // unchanged.
            callback.onError(errorCode, msg, null, throwable);
        }
    }
}
