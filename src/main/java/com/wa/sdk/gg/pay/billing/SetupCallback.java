package com.wa.sdk.gg.pay.billing;

/**
 * Receives the end of InventoryHelper.startSetup (once, on the main thread) and a later loss of
 * the billing service.
 */
public interface SetupCallback {
    void onSetupFinished(InventoryResult result);

    void onDisconnected();
}
