package com.wa.sdk.wa.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.wa.sdk.core.WACoreProxy;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.WaServer;

/** Shared steps of the WINGA module tests: start the game's SDK as GhwWaCompontent does, and poll. */
public final class WaTestSupport {

    public static ActivityController<Activity> startSdk() {
        WaServer.start();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        WACoreProxy.initialize(controller.get());
        return controller;
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** How many events of this name the WA server received. */
    public static int received(String eventName) {
        int count = 0;
        synchronized (WaServer.trackEvents) {
            for (JSONObject event : WaServer.trackEvents) {
                count += eventName.equals(event.optString("event")) ? 1 : 0;
            }
        }
        return count;
    }
}
