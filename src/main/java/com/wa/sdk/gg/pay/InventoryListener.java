/*
 * Turns the owned-purchases query started after billing setup into purchase reports. Each in-app
 * purchase found goes to reportGooglePurchase with order status 1 and needSave true.
 * GoogleReportObserver then caches and retries a failed report, and queues the purchase for
 * consumption after a successful one.
 */
package com.wa.sdk.gg.pay;

import android.util.Log;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.InventoryResult;
import com.wa.sdk.gg.pay.billing.OnInventoryResultListener;
import com.wa.sdk.gg.pay.billing.Purchase;

import java.util.List;

class InventoryListener implements OnInventoryResultListener {

    final GooglePayReporter reporter;

    InventoryListener(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onQueryInventoryFinished(InventoryResult result, Inventory inv) {
        LogUtil.d(GgLogTag.TAG, "WAGGPay--Query inventory finished.");
        if (reporter.billingHelper == null) {
            // discard inventory query results for null billing helper;
            return;
        }
        if (result.isFailure()) {
            LogUtil.e(GgLogTag.TAG, "WAGGPay--Failed to query inventory: " + result);
            return;
        } else {
            LogUtil.d(GgLogTag.TAG, "WAGGPay--Query inventory was successful.");
        }

        if (inv != null) {
            List<Purchase> purchases = inv.getPurchasesOfType("inapp");
            // reportGooglePurchase throws IllegalStateException before the reporter's initialize
            // has completed, so this loop relies on initialize having finished.
            for (Purchase purchase : purchases) {
                reporter.reportGooglePurchase(purchase,
                        1, true);
            }

            Log.d(GgLogTag.TAG, "WAGGPay--Initial inventory query finished; enabling main UI.");
        }
    }
}
