/*
 * Runs an inventory query and hands the outcome back through a Handler. run asks the helper for
 * the inventory and turns an InventoryException into the reported result. It then calls
 * endAsyncOperation and posts an InventoryCallbackRunner, unless the helper was disposed or no
 * listener was given.
 */
package com.wa.sdk.gg.pay.billing;

import android.os.Handler;

import java.util.List;

/**
 * Refresh inventory task
 */
class InventoryRefreshTask implements Runnable {
    final InventoryHelper helper;
    final boolean queryDetails;
    final List skus;
    final OnInventoryResultListener listener;
    final Handler handler;

    InventoryRefreshTask(InventoryHelper helper, boolean queryDetails, List skus, OnInventoryResultListener listener, Handler handler) {
        this.helper = helper;
        this.queryDetails = queryDetails;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as code 0 and stays so unless the query throws; on a throw the inventory stays
        // null.
        InventoryResult result = new InventoryResult(0, "Inventory refresh successful.");
        Inventory inventory = null;

        try {
            inventory = helper.queryInventory(queryDetails, skus);
        } catch (InventoryException e) {
            result = e.getResult();
        }

        // Called on both the success and the failure path, before anything is posted.
        helper.endAsyncOperation();

        if (!helper.disposed && listener != null) {
            handler.post(new InventoryCallbackRunner(this, result, inventory));
        }
    }
}
