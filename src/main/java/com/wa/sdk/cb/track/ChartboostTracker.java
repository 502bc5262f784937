/*
 * Process-wide singleton that links WAEvent tracking to Chartboost. initialize reads the app id
 * and signature from manifest metadata and sets up Chartboost once. It then sets a flag that
 * trackEvent checks before doing anything. trackEvent resolves an event name and values. It
 * forwards only the level-achieved event, as a highest-level-reached report, and mirrors that
 * report to WACommonProxy.logEvent. The heartbeat methods pass the Activity straight through to
 * Chartboost.
 */
package com.wa.sdk.cb.track;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.wa.sdk.cb.SdkInfo;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.model.WAEvent;

import java.util.Map;

public class ChartboostTracker {
    /**
     * Created lazily by getInstance and never replaced, so WACBCore and WACBTrack share the
     * initialized flag through it.
     */
    private static ChartboostTracker instance = null;
    /**
     * Gates trackEvent; set by initialize and never cleared.
     */
    private boolean initialized = false;

    private ChartboostTracker() {

    }

    public static ChartboostTracker getInstance() {
        // Locking on the class ensures concurrent first calls still produce a single instance.
        synchronized (ChartboostTracker.class) {
            if (instance == null) {
                instance = new ChartboostTracker();
            }
            return instance;
        }
    }

    public void initialize(Activity activity) {
        // Later calls are no-ops once initialized, so Chartboost setup runs at most once per
        // process.
        if (!initialized) {
            Bundle bundle = WAUtil.getMataDatasFromManifest(activity);
            if (bundle == null) {
                // Returning here leaves initialized false, so a later initialize call reads the
                // manifest again.
                return;
            }
            // Chartboost setup needs both keys; if either is missing, no Chartboost call is made.
            if (bundle.containsKey("com.wa.sdk.track.CHARTBOOST_APP_ID")
                    && bundle.containsKey("com.wa.sdk.track.CHARTBOOST_APP_SIGNATURE")) {
                Chartboost.a(activity, bundle.getString("com.wa.sdk.track.CHARTBOOST_APP_ID"),
                        bundle.getString("com.wa.sdk.track.CHARTBOOST_APP_SIGNATURE"));

                Chartboost.a(activity);
                Chartboost.b(activity);
            }
            // This is reached whether or not both keys were present, so trackEvent passes its
            // initialized check even when no Chartboost setup was done.
            initialized = true;
        }

    }

    public void startHeartBeat(Activity activity) {
        Chartboost.d(activity);
    }

    public void stopHeartBeat(Activity activity) {
        Chartboost.e(activity);
    }

    public void trackEvent(Context context, WAEvent event) {
        // 初始化判断
        if (!this.initialized) {
            Log.d(SdkInfo.tag, "WACBTrack--ChartBoost uninitialized");
            return;
        }

        // 渠道跟踪开关
        if (!event.isChannelEnabled("CHARTBOOST")) {
            Log.d(SdkInfo.tag, "WACBTrack--Chartboost tracking was disabled by event");
            return;
        }

        // 事件名称
        String chartBoostEventName = event.getChannelEventName("WINGA");
        if (StringUtil.isEmpty(chartBoostEventName)) {
            chartBoostEventName = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(chartBoostEventName)) {
            Log.e(SdkInfo.tag, "WACBTrack--Chartboost tracking error: eventName was null");
            return;
        }

        //事件内容
        Map<String, Object> map_event = event.getChannelEventValues("WINGA");
        // The values fall back to the defaults only when the WINGA values are null, not when they
        // are an empty map.
        if (map_event == null) {
            map_event = event.getDefaultEventValues();
        }

        // Only this event name is forwarded; every other name is logged as unsupported and
        // dropped.
        if ("ghw_level_achieved".equals(chartBoostEventName)) {
            int level = 0;
            if (map_event != null) {
                if (map_event.containsKey("level")) {
                    // Integer and String values are parsed, for example "12" gives 12. A
                    // non-numeric string such as "abc" throws, the exception is swallowed and
                    // level stays 0. Other types, such as a Long, also leave 0.
                    try {
                        Object oLevel = map_event.get("level");
                        if (oLevel instanceof Integer) {
                            level = Integer.valueOf(String.valueOf(oLevel));
                        } else if (oLevel instanceof String) {
                            level = Integer.valueOf(String.valueOf(oLevel));
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // The resolved event name is passed as both the first and the last argument.
            CBAnalytics.a(chartBoostEventName, CBAnalytics.CBLevelType.HIGHEST_LEVEL_REACHED, level, chartBoostEventName);

            // Mirrors the reported level to the common event log under tag CHARTBOOST, with the
            // current time in milliseconds.
            WACommonProxy.logEvent("CHARTBOOST", "trackLevelInfo", System.currentTimeMillis(),
                    "levelType："+CBAnalytics.CBLevelType.HIGHEST_LEVEL_REACHED+"\n"
                            +"mainLevel："+level+"\n"
                            +"description：ghw_level_achieved");
        } else {
            LogUtil.e(SdkInfo.tag, "WACBTrack--Chartboost dose not support event name: " + chartBoostEventName);
        }


    }
}
