package com.wa.sdk.af;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** WA track events through WATrackProxy to the AppsFlyer and Chartboost stand-ins, and the trackers' rules. */
@RunWith(RobolectricTestRunner.class)
public class AfCbTrackTest {

    private static final String CB = "a(String,CBLevelType,int,String) ghw_level_achieved HIGHEST_LEVEL_REACHED ";
    private Activity activity;
    private int cbMark;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WACoreProxy.initialize(activity);   // as GhwWaCompontent.onTSDKSetup does
        WASdkProperties.getInstance().setTrackingEnable(true);
        AppsFlyerLib.calls.clear();
        CBAnalytics.calls.clear();
        cbMark = Chartboost.calls.size();
    }

    @Test
    public void trackEventReachesAppsFlyerAndChartboost() {
        track(new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").addDefaultEventValue("level", 7));
        assertAf("af_level_achieved", "af_level", 7);
        assertEquals(Arrays.asList(CB + "7 ghw_level_achieved"), calls(CBAnalytics.calls, 0));
    }

    @Test
    public void appsFlyerRules() {
        // UnityAndroid.ghw_login: renamed, value keys mapped; Chartboost drops every other name
        track(new WAEvent.Builder().setDefaultEventName("ghw_login").addDefaultEventValue("level", 3));
        assertAf("af_login", "af_level", 3);
        // a name outside the map is sent as it is, its value keys are still mapped
        track(new WAEvent.Builder().setDefaultEventName("ghw_gold_update").addDefaultEventValue("amount", 5)
                .addDefaultEventValue("currencyType", "gold"));
        assertAf("ghw_gold_update", "amount", 5, "af_currency", "gold");
        // a channel name is not renamed; channel values replace the default ones, unmapped
        track(new WAEvent.Builder().setDefaultEventName("ghw_login").addDefaultEventValue("level", 3)
                .setChannelEventName("APPSFLYER", "ghw_payment").addChannelEventValue("APPSFLYER", "level", 4));
        assertAf("ghw_payment", "level", 4);
        // a purchase always has af_revenue: from currencyAmount, else af_price, else the event value
        track(new WAEvent.Builder().setDefaultEventName("ghw_payment").addDefaultEventValue("price", 2.5)
                .addDefaultEventValue("currencyAmount", 9.0));
        assertAf("af_purchase", "af_price", 2.5, "af_revenue", 9.0);
        track(new WAEvent.Builder().setDefaultEventName("ghw_payment").addDefaultEventValue("price", 2.5));
        assertAf("af_purchase", "af_price", 2.5, "af_revenue", 2.5);
        track(new WAEvent.Builder().setDefaultEventName("ghw_payment").setDefaultValue(4.5f));
        assertAf("af_purchase", "af_revenue", 4.5f);
        // disabled channel or no name: nothing sent
        track(new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").disableChannel("APPSFLYER"));
        track(new WAEvent.Builder().addDefaultEventValue("level", 1));
        assertEquals(0, AppsFlyerLib.calls.size());
        assertEquals(Arrays.asList(CB + "0 ghw_level_achieved"), calls(CBAnalytics.calls, 0));
    }

    @Test
    public void chartboostRules() {
        // only ghw_level_achieved; the level is read from an Integer or a numeric String, else 0
        for (Object level : new Object[]{"12", "abc", 5L, null}) {
            WAEvent.Builder b = new WAEvent.Builder().setDefaultEventName("ghw_level_achieved");
            track(level == null ? b : b.addDefaultEventValue("level", level));
        }
        // name and values come from the WINGA channel, not CHARTBOOST; a disabled channel is skipped
        track(new WAEvent.Builder().setDefaultEventName("ghw_x").setChannelEventName("WINGA", "ghw_level_achieved")
                .addChannelEventValue("WINGA", "level", 9).addDefaultEventValue("level", 1));
        track(new WAEvent.Builder().setDefaultEventName("ghw_x").setChannelEventName("CHARTBOOST", "ghw_level_achieved"));
        track(new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").disableChannel("CHARTBOOST"));
        List<String> expected = new ArrayList<>();
        for (String level : new String[]{"12", "0", "0", "0", "9"}) {
            expected.add(CB + level + " ghw_level_achieved");
        }
        assertEquals(expected, calls(CBAnalytics.calls, 0));
        assertEquals(7, AppsFlyerLib.calls.size());
    }

    @Test
    public void setupDebugHeartbeatAndUserId() {
        // AppsFlyer is set up again on every initialize, with the client id and the manifest key
        WACoreProxy.initialize(activity);
        List<String> af = calls(AppsFlyerLib.calls, 0);
        assertEquals(Arrays.asList("d(boolean) false", "c(boolean) true", "b(boolean) true",
                "setCustomerUserId(String) " + WACoreProxy.getClientId(activity)), af.subList(0, 4));
        assertEquals("startTracking(Application,String) " + activity.getApplication() + " af_dev_key_1", af.get(af.size() - 1));
        // Chartboost starts once per process, with the manifest id and signature
        List<String> cbStarts = new ArrayList<>();
        for (String call : calls(Chartboost.calls, 0)) {
            if (call.startsWith("a(Activity,String,String)")) {
                cbStarts.add(call.substring(call.lastIndexOf(' ', call.lastIndexOf(' ') - 1)));
            }
        }
        assertEquals(Arrays.asList(" cb_app_1 cb_signature_1"), cbStarts);
        AppsFlyerLib.calls.clear();
        String userId = WASdkProperties.getInstance().getUserId();
        WACoreProxy.setDebugMode(true);
        WACoreProxy.setDebugMode(false);
        WATrackProxy.startHeartBeat(activity);
        WATrackProxy.stopHeartBeat(activity);
        WASdkProperties.getInstance().setUserId("12345");
        assertEquals(Arrays.asList("a(CBLogging.Level) ALL", "a(CBLogging.Level) NONE", "d(Activity) " + activity,
                "e(Activity) " + activity), calls(Chartboost.calls, cbMark));
        assertEquals(Arrays.asList("setDebugLog(boolean) true", "setDebugLog(boolean) false", "setCustomerUserId(String) 12345"), calls(AppsFlyerLib.calls, 0));
        WASdkProperties.getInstance().setUserId(userId);
    }

    private void track(WAEvent.Builder builder) {
        WATrackProxy.trackEvent(activity, builder.build());
    }

    /** Checks and consumes the AppsFlyer calls since the last check: one event on this activity. */
    private void assertAf(String name, Object... kv) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            values.put((String) kv[i], kv[i + 1]);
        }
        assertEquals(calls(AppsFlyerLib.calls, 0).toString(), 1, AppsFlyerLib.calls.size());
        assertEquals(Arrays.asList("trackEvent(Context,String,Map)", activity, name, values), Arrays.asList(AppsFlyerLib.calls.get(0)));
        AppsFlyerLib.calls.clear();
    }

    private static List<String> calls(List<Object[]> calls, int from) {
        List<String> out = new ArrayList<>();
        for (Object[] call : calls.subList(from, calls.size())) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : call) {
                sb.append(sb.length() == 0 ? "" : " ").append(arg);
            }
            out.add(sb.toString());
        }
        return out;
    }
}
