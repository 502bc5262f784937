/*
 * Checks that AppsFlyer tracking depends on the app key in the application's manifest metadata.
 * With the key removed, initialize never starts AppsFlyer and a tracked event makes no AppsFlyer
 * call at all. Once the key is put back and initialize runs again, the same event reaches
 * AppsFlyer renamed.
 */
package com.wa.sdk.af;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AppsFlyer starts only once its app key is in the manifest; until then events are dropped. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerKeyTest {

    private static final String KEY = "com.wa.sdk.track.APPSFLYER_APP_KEY";

    @Test
    public void startsOnlyWithItsAppKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's mutable package info, so removing or restoring the key here changes what
        // initialize reads.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        String key = metaData.getString(KEY);
        metaData.remove(KEY);
        WACoreProxy.initialize(activity);
        WASdkProperties.getInstance().setTrackingEnable(true);
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_login").build();
        WATrackProxy.trackEvent(activity, event);
        assertEquals(0, AppsFlyerLib.calls.size());

        metaData.putString(KEY, key);
        WACoreProxy.initialize(activity);
        // Drops the calls made by the second initialize, so index 0 is the event and index 2 its
        // event name.
        AppsFlyerLib.calls.clear();
        WATrackProxy.trackEvent(activity, event);
        assertEquals("af_login", AppsFlyerLib.calls.get(0)[2]);
    }
}
