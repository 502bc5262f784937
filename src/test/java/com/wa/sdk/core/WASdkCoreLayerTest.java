/*
 * Checks the core SDK layer on Robolectric: WASdkProperties reading its settings for the test
 * application, WAComponentFactory building the classes listed per platform and module, and
 * WAPayProxy answering when it has no pay component. WASdkProperties keeps its singleton in the
 * static field mInstance, so each test starts with that field cleared. The @Before method saves
 * the current instance and nulls the field by reflection, and the @After method puts it back for
 * whatever runs next. listComponent writes straight into the private component map of the current
 * instance, so the factory tests can list classes without any config.
 */
package com.wa.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WASkuResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WASdkCoreLayerTest {

    /** Built by the factory in the tests. */
    public static class Probe {
    }

    /**
     * The singleton that was set before this test began. restoreProperties puts it back so later
     * tests see the same properties as before.
     */
    private Object savedInstance;

    @Before
    public void freshProperties() throws Exception {
        // The instance has to be read before the field is nulled on the next line, or there would
        // be nothing left to restore.
        savedInstance = instanceField().get(null);
        instanceField().set(null, null);
    }

    @After
    public void restoreProperties() throws Exception {
        instanceField().set(null, savedInstance);
    }

    @Test
    public void initializeReadsConfigAndMetaData() throws Exception {
        WASdkProperties properties = WASdkProperties.getInstance();
        properties.initialize(RuntimeEnvironment.getApplication());

        assertEquals("3.5.2", properties.getSdkFingerId());
        assertEquals("wa_app_10001", properties.getSdkAppId());
        assertEquals("http://127.0.0.1:18090", properties.getSdkRequestBaseUrl());
        assertEquals("com.wa.sdk.gg.pay.WAGGPay", properties.getComponent("GOOGLE", "PAY").getValue());
        // The keys come out in alphabetical order, the order a SortedMap keyed by platform gives;
        // listComponent shows that mSupportedComponents is built from such maps.
        assertEquals(Arrays.asList("APPSFLYER", "CHARTBOOST", "WINGA"),
                Arrays.asList(properties.getComponentsByModule("TRA").keySet().toArray()));
        // A platform and module pair that is not listed gives null rather than an empty component.
        assertNull(properties.getComponent("WINGA", "APW"));
        assertNotNull(properties.getClientId());

        // A restart keeps the player's tracking opt-out.
        properties.setTrackingEnable(false);
        // Clearing the field again and initializing a new instance acts as an app restart. The
        // opt-out can only survive if setTrackingEnable stored it outside the singleton.
        instanceField().set(null, null);
        WASdkProperties.getInstance().initialize(RuntimeEnvironment.getApplication());
        assertFalse(WASdkProperties.getInstance().isTrackingEnabled());
    }

    @Test
    public void missingMetaDataKeyNamesItself() {
        Application app = RuntimeEnvironment.getApplication();
        final String pkg = "com.example.nokey";
        // An installed package whose meta-data has the app id and the base URL but no app key. The
        // ContextWrapper below reports this package's name, so initialize reads this meta-data and
        // not that of the test application.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(WASdkProperties.META_KEY_SDK_APP_ID, "id");
        info.applicationInfo.metaData.putString(WASdkProperties.META_KEY_SDK_HTTP_BASE_URL, "http://127.0.0.1:1");
        shadowOf(app.getPackageManager()).installPackage(info);
        Context context = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return pkg;
            }
        };
        try {
            WASdkProperties.getInstance().initialize(context);
            fail("initialize accepted meta-data without the app key");
        } catch (IllegalStateException e) {
            // The message has to name the missing meta-data key in double quotes, so a developer
            // can see which entry to add.
            assertTrue(e.getMessage(), e.getMessage().contains("\"com.wa.sdk.APP_KEY\""));
        }
    }

    @Test
    public void factoryBuildsEachListedPairOnce() throws Exception {
        listComponent("TEST", "PROBE", Probe.class.getName());

        Object first = WAComponentFactory.createComponent("TEST", "PROBE");
        assertTrue(first instanceof Probe);
        // The second call returns the very object from the first call, so a built component is
        // cached per pair.
        assertSame(first, WAComponentFactory.createComponent("TEST", "PROBE"));
        assertNull(WAComponentFactory.createComponent("TEST", "UNLISTED"));
    }

    @Test
    public void factoryAnswersNullForUnloadableClassAndRetriesLater() throws Exception {
        listComponent("TEST", "BROKEN", "com.wa.sdk.core.NoSuchComponent");
        // The class name cannot be loaded, so the factory answers null instead of throwing.
        assertNull(WAComponentFactory.createComponent("TEST", "BROKEN"));

        // Listing a loadable class under the same pair now gives a Probe, so the earlier failure
        // was not cached.
        listComponent("TEST", "BROKEN", Probe.class.getName());
        assertTrue(WAComponentFactory.createComponent("TEST", "BROKEN") instanceof Probe);
    }

    @Test
    public void payProxyWithoutPayComponentAnswersNotSupported() {
        final AtomicReference<String> initError = new AtomicReference<>();
        WAPayProxy.initialize(null, new Recorder<WAResult>(initError));
        // Recorder stores "code message", so the prefix "400 " checks the error code. Nothing is
        // recorded for success or cancel except the words "success" and "cancel", which would fail
        // this check.
        assertTrue(initError.get(), initError.get().startsWith("400 "));

        final AtomicReference<String> queryError = new AtomicReference<>();
        WAPayProxy.queryInventory(new Recorder<WASkuResult>(queryError));
        // queryInventory posts its answer to the main looper, so nothing has arrived until the
        // looper runs.
        assertNull("answered off the main looper", queryError.get());
        // Runs the tasks queued on the main looper, which delivers the posted error.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queryError.get(), queryError.get().startsWith("400 "));
    }

    /**
     * Turns each answer into one string in the shared reference: "success", "cancel", or the code
     * and message of an error. A later answer overwrites an earlier one.
     */
    private static class Recorder<T> implements WACallback<T> {
        final AtomicReference<String> error;

        Recorder(AtomicReference<String> error) {
            this.error = error;
        }

        @Override
        public void onSuccess(int code, String message, T result) {
            error.set("success");
        }

        @Override
        public void onCancel() {
            error.set("cancel");
        }

        @Override
        public void onError(int code, String message, T result, Throwable throwable) {
            error.set(code + " " + message);
        }
    }

    /**
     * Reaches the private map platform → module → WAComponent of the current singleton. It creates
     * the inner TreeMap for a new platform. put replaces a pair that is already listed, which the
     * retry test needs.
     */
    @SuppressWarnings("unchecked")
    private static void listComponent(String platform, String module, String className) throws Exception {
        Field field = WASdkProperties.class.getDeclaredField("mSupportedComponents");
        field.setAccessible(true);
        SortedMap<String, SortedMap<String, WAComponent>> components =
                (SortedMap<String, SortedMap<String, WAComponent>>) field.get(WASdkProperties.getInstance());
        if (!components.containsKey(platform)) {
            components.put(platform, new TreeMap<String, WAComponent>());
        }
        components.get(platform).put(module, new WAComponent(platform, module, className));
    }

    /**
     * mInstance is static, so callers pass null as the target object to get and set.
     */
    private static Field instanceField() throws Exception {
        Field field = WASdkProperties.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        return field;
    }
}
