// Stand-in for the Chartboost SDK's analytics (com.chartboost.sdk.Tracking.CBAnalytics, obfuscated member
// names as the WA Chartboost module calls them): it only records each call, in order, for the tests.
package com.chartboost.sdk.Tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CBAnalytics {

    /** Every call as {signature, arguments...}. */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    public enum CBLevelType {
        HIGHEST_LEVEL_REACHED
    }

    public static void a(String eventLabel, CBLevelType type, int mainLevel, String description) {
        calls.add(new Object[]{"a(String,CBLevelType,int,String)", eventLabel, type, mainLevel, description});
    }

    public static void a(String title, String description, String price, String currency, String productId,
                         String purchaseData, String purchaseSignature) {
        calls.add(new Object[]{"a(String x7)", title, description, price, currency, productId, purchaseData,
                purchaseSignature});
    }
}
