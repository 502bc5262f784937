/*
 * Reacts to report outcomes from the WA pay reporter for beans whose platform is GOOGLE and
 * ignores all others. A successful report removes the cached copy, and for order status 1 with an
 * attached purchase it queues that purchase for consumption. A failed report that should be saved
 * gets a longer retry duration, is cached in memory and on disk, and is retried until it is older
 * than the retry window.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

class GoogleReportObserver extends WAPayReportObserver {

    final GooglePayReporter reporter;

    GoogleReportObserver(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    protected void onReportSuccess(WAPayReportBean payBean) {
        if (payBean != null && "GOOGLE".equals(payBean.getPlatform())) {
            reporter.deleteFromMemoryCache(payBean.getOrderId());
            reporter.deleteFromDiskCache(payBean.getOrderId());
            Purchase purchase = (Purchase) payBean.getExtra("extra_google_purchase");
            // Beans with other statuses are removed from the caches but their purchase is not
            // consumed here.
            if (purchase != null && 1 == payBean.getOrderStatus()) {
                reporter.enqueuePurchase(purchase);
            }
        }
    }

    @Override
    protected void onReportError(WAPayReportBean payBean, boolean needSave) {
        if (payBean != null && "GOOGLE".equals(payBean.getPlatform())) {
            // When needSave is false nothing is cached or retried.
            if (needSave) {
                long initTime = payBean.getPurchaseTime();
                //重试7天
                if ((System.currentTimeMillis() - initTime) > 604800000L) {
                    // Past the window the purchase is consumed anyway and both cache entries are
                    // removed, so it is not retried again.
                    Purchase purchase = (Purchase) payBean.getExtra("extra_google_purchase");
                    if (purchase != null) {
                        reporter.enqueuePurchase(purchase);
                    }
                    reporter.deleteFromMemoryCache(payBean.getOrderId());
                    reporter.deleteFromDiskCache(payBean.getOrderId());
                    return;
                }
                long oldDuration = payBean.getDuration();
                // getDuration falls back to the old value if the reflective call fails, so the
                // bean is still saved and retried.
                long newDuration = reporter.getDuration(oldDuration);
                payBean.setDuration(newDuration);

                //保存在内存中
                reporter.saveToMemoryCache(payBean);

                //保存到磁盘缓存中
                reporter.saveToDiskCache(payBean);

                reporter.retryReport(payBean);
            }
        }
    }
}
