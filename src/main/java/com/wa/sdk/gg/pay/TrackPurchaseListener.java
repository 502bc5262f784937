/*
 * Handles the second and last consume attempt that ConsumeListener starts after a failure. The
 * consuming flag is always cleared and the queue always advances, while tracking happens only when
 * the retry succeeded, so a purchase failing twice leaves the queue unconsumed.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.gg.pay.billing.ConsumeCallback;
import com.wa.sdk.gg.pay.billing.InventoryResult;
import com.wa.sdk.gg.pay.billing.Purchase;

class TrackPurchaseListener implements ConsumeCallback {

    final GooglePayReporter reporter;

    TrackPurchaseListener(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, InventoryResult result) {
        reporter.consuming = false;
        if (result.isSuccess()) {
            reporter.trackPurchaseEvent(purchase);
        }
        //continue consume next purchase
        reporter.consumeNextPurchase();
    }
}
