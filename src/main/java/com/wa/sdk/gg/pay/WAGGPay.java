/*
 * Implements the WAIPay payment interface for Google Play by forwarding each call to the
 * GoogleIabManager singleton, so every method works on that one manager's state. Only
 * queryInventory adds logic of its own. It fails with code 400 unless the manager holds an
 * iabHelper and setupDone is true. It then queries the store for the keys of productIdBySku.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GooglePlay pay
 */
public class WAGGPay extends WAIPay {

    @Override
    public boolean isPayServiceAvailable(Context context) {
        return GoogleIabManager.getInstance().isGooglePlayAvailable(context);
    }

    /**
     * Initialize pay
     *
     * @param context
     * @param callback
     */
    @Override
    public void initialize(Context context, WACallback callback) {
        GoogleIabManager.getInstance().init(context, callback);
    }

    /**
     * Query product detail information
     */
    @Override
    public void queryInventory(final WACallback callback) {
        final GoogleIabManager manager = GoogleIabManager.getInstance();
        // With no helper or with setup unfinished, the callback gets 400 and no background task is
        // queued.
        if (manager.iabHelper == null || !manager.setupDone) {
            if (callback != null) {
                callback.onError(400, "Google billing service not setup", null, null);
            }
            return;
        }
        // The store query blocks: it runs on the executor, and the answer comes back on the main thread.
        final List<String> skus = new ArrayList<>(manager.productIdBySku.keySet());
        final Handler handler = new Handler(Looper.getMainLooper());
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                final WASkuResult result = manager.queryInventory(skus);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is checked only here, after the query has already run.
                        if (callback == null) {
                            return;
                        }
                        // Only code 200 counts as success. Any other code goes to onError with the
                        // whole result and its exception attached.
                        if (200 == result.getCode()) {
                            callback.onSuccess(200, result.getMessage(), result);
                        } else {
                            callback.onError(result.getCode(), result.getMessage(), result, result.getException());
                        }
                    }
                });
            }
        });
    }

    /**
     * Start pay
     *
     * @param activity
     * @param payCode
     * @param orderId
     * @param callback
     */
    @Override
    public void pay(Activity activity, String payCode, String orderId, WACallback callback) {
        GoogleIabManager.getInstance().purchase(activity, payCode, orderId, callback);
    }

    /**
     * Release resource
     */
    @Override
    public void onDestroy() {
        GoogleIabManager.getInstance().release();
    }

    /**
     * Handle activity result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns the manager's answer on whether it handled this activity result.
        return GoogleIabManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean fetchProductInformationForIds(Map productIds) {
        // Returns the manager's boolean unchanged.
        return GoogleIabManager.getInstance().setProductIds(productIds);
    }

}
