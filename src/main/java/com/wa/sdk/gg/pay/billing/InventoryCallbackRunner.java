package com.wa.sdk.gg.pay.billing;

/**
 * Hands the result of an InventoryRefreshTask to its listener on the handler's thread.
 */
class InventoryCallbackRunner implements Runnable {
    final InventoryRefreshTask task;
    final InventoryResult result;
    final Inventory inventory;

    InventoryCallbackRunner(InventoryRefreshTask task, InventoryResult result, Inventory inventory) {
        this.task = task;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        if (!task.helper.disposed) {
            task.listener.onQueryInventoryFinished(result, inventory);
        }
    }
}
