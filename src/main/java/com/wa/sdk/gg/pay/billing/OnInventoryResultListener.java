package com.wa.sdk.gg.pay.billing;

/**
 * Receives the result of an asynchronous inventory query, on the main thread.
 */
public interface OnInventoryResultListener {
    void onQueryInventoryFinished(InventoryResult result, Inventory inv);
}
