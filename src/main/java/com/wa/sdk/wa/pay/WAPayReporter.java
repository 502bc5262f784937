package com.wa.sdk.wa.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportNotifier;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.WAConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports purchases to the WA server (PayReportTask) and tells the registered observers how each
 * report ended. Reached by reflection from gg GooglePayReporter, so every public method is declared
 * here. Failed reports are kept by orderId in memory and on disk (JSON in SharedPreferences) and
 * retried after a delay; initialize re-reports what the disk still holds.
 */
public class WAPayReporter {

    private static final long MAX_RETRY_DURATION = 3600000L;

    private static WAPayReporter instance;

    final WAPayReportNotifier reportNotifier = new WAPayReportNotifier();

    private final Map<String, WAPayReportBean> memoryCache = new LinkedHashMap<>();
    private final Map<String, Runnable> pendingRetries = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences diskCache;
    private WASharedPrefHelper configHelper;

    private WAPayReporter() {
    }

    public static WAPayReporter getInstance() {
        synchronized (WAPayReporter.class) {
            if (null == instance) {
                instance = new WAPayReporter();
            }
            return instance;
        }
    }

    /**
     * Binds the caches to the app and re-reports what the disk holds and no retry is pending for.
     */
    public synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        configHelper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_config");
        diskCache = appContext.getSharedPreferences("wa_sdk_pay_report_cache", Context.MODE_PRIVATE);
        for (Object json : diskCache.getAll().values()) {
            WAPayReportBean bean = WAPayReportBean.fromJSON(String.valueOf(json));
            synchronized (pendingRetries) {
                if (pendingRetries.containsKey(bean.getOrderId())) {
                    continue;
                }
            }
            LogUtil.d(WAConstants.TAG, "WAPayReporter--Report again from disk: " + bean.getOrderId());
            saveToMemoryCache(bean);
            retryReport(bean);
        }
    }

    public void registerReportObserver(WAPayReportObserver observer) {
        reportNotifier.registerObserver(observer);
    }

    /**
     * @param needSave true when a failed report should be kept and retried by the observers
     */
    public void reportPurchase(WAPayReportBean payReportBean, boolean needSave, WACallback callback) {
        new PayReportTask(this, payReportBean, needSave, callback).execute();
    }

    /**
     * Reports the bean again after its duration; a retry already pending for the order is replaced.
     */
    public void retryReport(final WAPayReportBean payReportBean) {
        final String orderId = payReportBean.getOrderId();
        Runnable retry = new Runnable() {
            @Override
            public void run() {
                synchronized (pendingRetries) {
                    if (pendingRetries.get(orderId) != this) {
                        return;
                    }
                    pendingRetries.remove(orderId);
                }
                reportPurchase(payReportBean, true, null);
            }
        };
        cancelRetryIfNeeded(orderId);
        synchronized (pendingRetries) {
            pendingRetries.put(orderId, retry);
        }
        handler.postDelayed(retry, Math.max(payReportBean.getDuration(), getDuration(0)));
    }

    public void cancelRetryIfNeeded(String orderId) {
        Runnable retry;
        synchronized (pendingRetries) {
            retry = pendingRetries.remove(orderId);
        }
        if (null != retry) {
            handler.removeCallbacks(retry);
        }
    }

    public void saveToMemoryCache(WAPayReportBean payReportBean) {
        synchronized (memoryCache) {
            memoryCache.put(payReportBean.getOrderId(), payReportBean);
        }
    }

    public void saveToDiskCache(WAPayReportBean payReportBean) {
        if (null != diskCache) {
            diskCache.edit().putString(payReportBean.getOrderId(), payReportBean.toJSON()).commit();
        }
    }

    public void deleteFromMemoryCache(String orderId) {
        synchronized (memoryCache) {
            memoryCache.remove(orderId);
        }
    }

    public void deleteFromDiskCache(String orderId) {
        if (null != diskCache) {
            diskCache.edit().remove(orderId).commit();
        }
    }

    /**
     * The next retry delay: the server's payment report time (seconds, default 15) first, then
     * doubling up to an hour.
     */
    public long getDuration(long startDuration) {
        if (startDuration > 0) {
            return Math.min(startDuration * 2, MAX_RETRY_DURATION);
        }
        int seconds = null == configHelper ? 0 : configHelper.getInt("wa_sdk_payment_report_time", 0);
        return (seconds > 0 ? seconds : 15) * 1000L;
    }
}
