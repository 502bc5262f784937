/*
 * Runnable for a background executor that runs the manager's synchronous inventory query for the
 * given SKUs, which also refills the manager's SKU details cache.
 */
package com.wa.sdk.gg.pay;

import java.util.List;

/**
 * 内购商品缓存
 */
class CacheSkuTask implements Runnable {

    final GoogleIabManager manager;
    final List<String> skus;

    CacheSkuTask(GoogleIabManager manager, List<String> skus) {
        this.manager = manager;
        this.skus = skus;
    }


    @Override
    public void run() {
        manager.queryInventory(skus);
    }
}
