// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost, obfuscated member names as the WA
// Chartboost module calls them): it only records each call, in order, for the example and the tests.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {

    /** Every call as {signature, arguments...}. */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    private static void record(Object... call) {
        calls.add(call);
    }

    public static void a(Activity activity, String appId, String appSignature) {
        record("a(Activity,String,String)", activity, appId, appSignature);
    }

    public static void a(Activity activity) {
        record("a(Activity)", activity);
    }

    public static void b(Activity activity) {
        record("b(Activity)", activity);
    }

    public static void d(Activity activity) {
        record("d(Activity)", activity);
    }

    public static void e(Activity activity) {
        record("e(Activity)", activity);
    }

    public static void a(CBLogging.Level level) {
        record("a(CBLogging.Level)", level);
    }
}
