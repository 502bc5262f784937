package com.wa.sdk.gg.pay.iab;

import com.wa.sdk.gg.pay.billing.SetupCallback;

/**
 * Setup listener of the purchase side (GoogleIabManager); InventoryHelper.startSetup takes it as
 * a SetupCallback.
 */
public interface OnSetupFinishedListener extends SetupCallback {
}
