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
        return startSdk(false);
    }

    public static ActivityController<Activity> startSdk(boolean serverFailing) {
        WaServer.start().setFailing(serverFailing);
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

    /** Lets uploads already started reach the server (before asserting that none came). */
    public static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many events of this name (and context "probe", when given) the WA server received. */
    public static int received(String eventName, String... probe) {
        int count = 0;
        synchronized (WaServer.trackEvents) {
            for (JSONObject event : WaServer.trackEvents) {
                JSONObject context = event.optJSONObject("context");
                count += eventName.equals(event.optString("event")) && (probe.length == 0
                        || (context != null && probe[0].equals(context.optString("probe")))) ? 1 : 0;
            }
        }
        return count;
    }
}
