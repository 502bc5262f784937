// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib, obfuscated member names as the WA AppsFlyer
// module calls them): it only records each call, in order, for the example and the tests.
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

    public static AppsFlyerLib a() {
        return instance;
    }

    private static void record(Object... call) {
        calls.add(call);
    }

    public void a(boolean debugLog) {
        record("a(boolean)", debugLog);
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

    public void a(String deviceId) {
        record("a(String)", deviceId);
    }

    public void b(String androidId) {
        record("b(String)", androidId);
    }

    public void d(String customerUserId) {
        record("d(String)", customerUserId);
    }

    public void a(Application application, String devKey) {
        record("a(Application,String)", application, devKey);
    }

    public void a(Context context, String eventName, Map<String, Object> eventValues) {
        record("a(Context,String,Map)", context, eventName,
                eventValues == null ? null : new HashMap<String, Object>(eventValues));
    }
}
