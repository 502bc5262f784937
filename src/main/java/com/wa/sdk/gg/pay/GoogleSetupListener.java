/*
 * Tracks the billing connection state in the reporter's setupDone flag, which gates consumption in
 * consumeNextPurchase. Once setup succeeds, it queries owned purchases so that InventoryListener
 * reports them.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.pay.billing.InventoryResult;
import com.wa.sdk.gg.pay.billing.SetupCallback;

class GoogleSetupListener implements SetupCallback {

    final GooglePayReporter reporter;

    GoogleSetupListener(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onSetupFinished(InventoryResult result) {
        if (result.isSuccess()) {
            reporter.setupDone = true;
            LogUtil.d(GgLogTag.TAG, "WAGGPay--Google In-app Billing is setup OK");
            reporter.billingHelper.queryInventoryAsync(true, reporter.inventoryListener);
        } else {
            LogUtil.e(GgLogTag.TAG, "WAGGPay--Google In-app Billing setup failed: " + result);
        }
    }

    @Override
    public void onDisconnected() {
        // A disconnect alone does not rebuild the helper, since ensureBillingHelper does that only
        // when the helper is null or disposed.
        reporter.setupDone = false;
    }
}
