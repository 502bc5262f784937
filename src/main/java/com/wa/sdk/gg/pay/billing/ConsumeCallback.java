package com.wa.sdk.gg.pay.billing;

/**
 * Receives the result of an asynchronous consume, on the main thread.
 */
public interface ConsumeCallback {
    void onConsumeFinished(Purchase purchase, InventoryResult result);
}
