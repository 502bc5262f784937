/*
 * Handles the result of the first consume attempt on a queued purchase and keeps the reporter's
 * one-at-a-time consume queue moving. On success it clears the reporter's consuming flag and
 * tracks the purchase. On response 8 it skips the purchase, and on any other failure it retries
 * once through the reporter's retry callback.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.pay.billing.ConsumeCallback;
import com.wa.sdk.gg.pay.billing.InventoryResult;
import com.wa.sdk.gg.pay.billing.Purchase;

class ConsumeListener implements ConsumeCallback {

    final GooglePayReporter reporter;

    ConsumeListener(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, InventoryResult result) {

        if (result.isSuccess()) {
            reporter.consuming = false;
            LogUtil.d(GgLogTag.TAG, "WAGGPay--Purchase consume success: " +
                    purchase.toString());
            // The next consume starts before tracking, so the queue keeps moving even if the
            // tracking call is slow.
            reporter.consumeNextPurchase();
            reporter.trackPurchaseEvent(purchase);
        } else {
            LogUtil.d(GgLogTag.TAG, "WAGGPay--Purchase consume error: " +
                    purchase.toString());
            // response code 8: give up on this purchase and move on with the queue
            if (8 == result.getResponse()) {
                reporter.consuming = false;
                reporter.consumeNextPurchase();
            } else {
                if (reporter.setupDone) {
                    // The consuming flag stays true during the retry, so queued purchases wait
                    // until TrackPurchaseListener reports back.
                    reporter.billingHelper.consumeAsync(purchase, reporter.consumeRetryListener);
                }
            }
        }
    }
}
