package com.wa.sdk.gg.pay.billing;

/**
 * Receives the end of a purchase flow started by InventoryHelper.launchPurchaseFlow; purchase is
 * null unless the result is a success.
 */
public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(InventoryResult result, Purchase purchase);
}
