// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib, the members the WA AppsFlyer module calls, where
// b, c and d (boolean) keep the library's obfuscated names): it only records each call, in order, for the
// example and the tests.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** Every call as {signature, arguments...}; a tracked event's values are copied. */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static void record(Object... call) {
        calls.add(call);
    }

    public void setDebugLog(boolean debugLog) {
        record("setDebugLog(boolean)", debugLog);
    }

    public void b(boolean flag) {
        record("b(boolean)", flag);
    }

    public void c(boolean flag) {
        record("c(boolean)", flag);
    }

    public void d(boolean flag) {
        record("d(boolean)", flag);
    }

    public void setImeiData(String deviceId) {
        record("setImeiData(String)", deviceId);
    }

    public void setAndroidIdData(String androidId) {
        record("setAndroidIdData(String)", androidId);
    }

    public void setCustomerUserId(String customerUserId) {
        record("setCustomerUserId(String)", customerUserId);
    }

    public void startTracking(Application application, String devKey) {
        record("startTracking(Application,String)", application, devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent(Context,String,Map)", context, eventName,
                eventValues == null ? null : new HashMap<String, Object>(eventValues));
    }
}
