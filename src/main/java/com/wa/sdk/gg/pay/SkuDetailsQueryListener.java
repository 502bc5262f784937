/*
 * Handles the result of an async Google inventory query for one SKU. It copies the Google
 * SkuDetails into a WASkuDetails, adds it to the manager's shared cache and passes it to the
 * callback. The callback is usually a SkuDetailsCallback that goes on to create the order.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.InventoryResult;
import com.wa.sdk.gg.pay.billing.OnInventoryResultListener;
import com.wa.sdk.gg.pay.billing.SkuDetails;
import com.wa.sdk.pay.model.WASkuDetails;

/**
 * 内购商品详情查询监听
 */
class SkuDetailsQueryListener implements OnInventoryResultListener {

    final GoogleIabManager manager;
    final String sku;
    final WACallback callback;

    SkuDetailsQueryListener(GoogleIabManager manager, String sku, WACallback callback) {
        this.manager = manager;
        this.sku = sku;
        this.callback = callback;
    }

    @Override
    public void onQueryInventoryFinished(InventoryResult result, Inventory inventory) {
        if (result.isSuccess()) {
            // The inventory is used only for the one requested SKU. A successful query that does
            // not contain it returns error 400.
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if (skuDetails == null) {
                if (callback != null) {
                    callback.onError(400, "Sku not found on Google server", null, null);
                }
            }
            else {
                // The field copy matches the one in GoogleIabManager.queryInventory, so cached
                // entries look the same however they were loaded.
                WASkuDetails details = new WASkuDetails();
                details.setItemType(skuDetails.getItemType());
                details.setSku(skuDetails.getSku());
                details.setType(skuDetails.getType());
                details.setPrice(skuDetails.getPrice());
                details.setTitle(skuDetails.getTitle());
                details.setDescription(skuDetails.getDescription());
                details.setJson(skuDetails.getJson());

                details.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                details.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());

                // The lock is the same one cacheSkuDetails uses, so this single put cannot
                // interleave with a full cache rebuild on the executor thread.
                synchronized (manager.skuDetailsCache) {
                    manager.skuDetailsCache.put(details.getSku(), details);
                }

                if (callback != null) {
                    callback.onSuccess(200, "Query Sku success", details);
                }
            }
        }
        else {
            if (callback != null) {
                // The Google result's own code and message are not passed on. Every failed query
                // reports a fixed 400.
                callback.onError(400, "Query Sku failed", null, null);
            }
        }
    }
}
