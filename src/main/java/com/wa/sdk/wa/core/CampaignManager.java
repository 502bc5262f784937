/*
 * Sends a one-time launch report built from device and app properties. report goes ahead only when
 * nothing is in flight, no retry is waiting and the stored "wa_sdk_campaign_reported" flag is
 * unset. It then marks reporting and builds the parameters on the executor before running
 * CampaignReportTask. scheduleRetry posts a delayed rerun with the same parameters, and
 * onReportFinished clears the in-flight mark. All three share their flags under the instance lock.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WAConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reports the first launch once per install. A run in flight or a pending retry is not doubled;
 * a failed run is retried with a growing delay (30 s, doubling, at most 10 min).
 */
public class CampaignManager {

    /**
     * The retry delays run 30, 60, 120, 240 and 480 seconds, then stay at 600.
     */
    private static final long FIRST_RETRY_DELAY = 30000L;
    private static final long MAX_RETRY_DELAY = 600000L;

    private static CampaignManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of a run until onReportFinished; while true, report does nothing.
     */
    boolean reporting = false;
    /**
     * Non-null while a retry waits on the main handler; cleared when the retry fires.
     */
    Runnable pendingRetry;
    /**
     * The delay for the next retry, doubled each time one is used.
     */
    private long retryDelay = FIRST_RETRY_DELAY;

    private CampaignManager() {
    }

    public static synchronized CampaignManager getInstance() {
        if (null == instance) {
            instance = new CampaignManager();
        }
        return instance;
    }

    public synchronized void report(Context context) {
        final Context appContext = context.getApplicationContext();
        if (reporting || null != pendingRetry || WASharedPrefHelper.newInstance(appContext, "wa_sdk_config")
                .getBoolean("wa_sdk_campaign_reported", false)) {
            LogUtil.d(WAConstants.logTag, "WACampaignHelper--Campaign reported or reporting, skip");
            return;
        }
        // Set before queuing, so a second call made while the parameters are still being built is
        // skipped.
        reporting = true;
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // buildParams runs here, on the executor thread, because some of its lookups may
                // block.
                new CampaignReportTask(CampaignManager.this, buildParams(appContext), appContext).run();
            }
        });
    }

    synchronized void scheduleRetry(final Context context, final Map<String, String> params) {
        final long delay = retryDelay;
        // Example: with 120000 pending, that delay is used and the next becomes 240000; once at
        // 600000 it stays there.
        retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY);
        LogUtil.d(WAConstants.logTag, "WACampaignHelper--Campaign report retry in " + delay + " ms");
        pendingRetry = new Runnable() {
            @Override
            public void run() {
                // Both fields change together under the lock, so a report call in between sees one
                // of them set and skips.
                synchronized (CampaignManager.this) {
                    pendingRetry = null;
                    reporting = true;
                }
                // Reuses the parameters built for the first run instead of rebuilding them.
                WAExecutor.getInstance().addExecTask(new CampaignReportTask(CampaignManager.this, params, context));
            }
        };
        handler.postDelayed(pendingRetry, delay);
    }

    synchronized void onReportFinished() {
        reporting = false;
    }

    /**
     * Runs off the main thread: the Google advertising id may block.
     */
    private Map<String, String> buildParams(Context context) {
        WASdkProperties properties = WASdkProperties.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("osVersion", String.valueOf(properties.getClientOsVersion()));
        params.put("appVersion", String.valueOf(properties.getPublishAppVer()));
        // These keys, and "idfa" and "idfv", are always sent as empty strings.
        params.put("deeplinkType", "");
        params.put("deeplink", "");
        params.put("language", Locale.getDefault().toString());
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // nonNull keeps every value a non-null string, since the operator name or ids may be null.
        params.put("carrier", null == telephony ? "" : nonNull(telephony.getNetworkOperatorName()));
        NetworkInfo network = WANetworkManager.getInstance(context).getCurrentNetwork();
        // "1" only when the current network is Wi-Fi; any other network, or none, gives "0".
        params.put("wifi", null != network && ConnectivityManager.TYPE_WIFI == network.getType() ? "1" : "0");
        params.put("imei", nonNull(WAUtil.getDeviceId(context)));
        params.put("mac", nonNull(properties.getMac()));
        params.put("idfa", "");
        params.put("idfv", "");
        WAICore googleCore = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
        // With no component created, adsId is sent empty.
        params.put("adsId", null == googleCore ? "" : nonNull(googleCore.getGGAdvertisingId(context)));
        params.put("androidId", nonNull(properties.getAndroidId()));
        params.put("deviceName", Build.DEVICE);
        params.put("deviceType", nonNull(WAUtil.getDeviceType()));
        params.put("model", nonNull(properties.getClientModel()));
        // cpsChannel is sent only when a channel is set.
        if (!StringUtil.isEmpty(properties.getChannel())) {
            params.put("cpsChannel", properties.getChannel());
        }
        return params;
    }

    private static String nonNull(String value) {
        return null == value ? "" : value;
    }
}
