package com.wa.sdk.gg.pay.billing;

import java.util.List;

/**
 * a callback interface for query inventory operation
 */
public interface InventoryQueryCallback {
    /**
     * Receives the SKU details and purchases lists once a query finishes.
     */
    void onQueryFinished(List skuDetails, List purchases);
}
