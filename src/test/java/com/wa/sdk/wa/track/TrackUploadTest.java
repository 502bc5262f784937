/*
 * Checks event upload against the stub server. A tracked event arrives with the app id, the client
 * id as fingerId, and its values under context. A failed upload is written to the event cache
 * directory, then resent on the next initialize, which leaves that directory empty. A name the SDK
 * does not reserve is sent with a ghw_self_ prefix. A second test posts Event objects directly to
 * show that an empty name and an unreachable server each raise their own exception.
 */
package com.wa.sdk.wa.track;

import static com.wa.sdk.wa.common.WaTestSupport.await;
import static com.wa.sdk.wa.common.WaTestSupport.received;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.common.ObjectFileCache;
import com.wa.sdk.wa.common.WaTestSupport;
import com.wa.sdk.wa.track.exception.InvalidEventException;
import com.wa.sdk.wa.track.exception.NetworkException;
import com.wa.sdk.wa.track.model.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.WaServer;

@RunWith(RobolectricTestRunner.class)
public class TrackUploadTest {

    @Test
    public void eventsReachTheServerAndFailedOnesAreCachedThenResent() throws Exception {
        Activity activity = WaTestSupport.startSdk().get();
        WaServer server = WaServer.start();

        WATrackProxy.trackEvent(activity, new WAEvent.Builder().setDefaultEventName("ghw_gold_update")
                .addDefaultEventValue("gold", 5).addDefaultEventValue("probe", "gold-1").build());
        await("gold event", () -> received("ghw_gold_update", "gold-1") == 1);
        // Events without a context can be present, so the context is null-checked before its probe
        // is read.
        JSONObject sent = WaServer.trackEvents.stream().filter(e -> e.optJSONObject("context") != null
                && "gold-1".equals(e.optJSONObject("context").optString("probe"))).findFirst().get();
        assertEquals("wa_app_10001", sent.getString("appId"));
        assertEquals(WASdkProperties.getInstance().getClientId(), sent.getString("fingerId"));
        assertEquals(5, sent.getJSONObject("context").getInt("gold"));

        // A failed upload is written to the event cache, not lost. (The SDK keeps its first context;
        // Robolectric may have removed that test's files, so the directory is made again.)
        Field store = TrackManager.class.getDeclaredField("eventStore");
        Field dir = ObjectFileCache.class.getDeclaredField("cacheDir");
        store.setAccessible(true);
        dir.setAccessible(true);
        File cacheDir = (File) dir.get(store.get(TrackManager.getInstance()));
        cacheDir.mkdirs();
        server.setFailing(true);
        WATrackProxy.trackEvent(activity, new WAEvent.Builder().setDefaultEventName("ghw_task_update")
                .addDefaultEventValue("probe", "task-1").build());
        // Checked by file content; ISO-8859-1 maps each byte to one char, so a plain-text probe is
        // found whatever bytes surround it.
        await("cached event", () -> cached(cacheDir, "task-1"));
        assertEquals(0, received("ghw_task_update", "task-1"));

        server.setFailing(false);
        WACoreProxy.initialize(activity);
        // Waits for both the arrival and an empty directory, so the cached file is known to have
        // been removed after the resend.
        await("resent event", () -> received("ghw_task_update", "task-1") == 1 && cacheDir.list().length == 0);

        // A name the SDK does not reserve is sent as the game's own event.
        WATrackProxy.trackEvent(activity, new WAEvent.Builder().setDefaultEventName("open_chest")
                .addDefaultEventValue("probe", "chest-1").build());
        // The custom name open_chest arrives at the server as ghw_self_open_chest.
        await("custom event", () -> received("ghw_self_open_chest", "chest-1") == 1);
    }

    /**
     * A read error counts as not cached, so await keeps polling instead of failing.
     */
    private static boolean cached(File dir, String probe) {
        try {
            for (File file : dir.listFiles()) {
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(probe)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void invalidEventsAreRefusedAndNetworkFailuresReported() throws Exception {
        // post() refuses the empty name before any upload, and the test checks the message it
        // gives.
        Event noName = new Event("wa_app_10001", new TimeoutEventUploader(1000), "");
        try {
            noName.post();
            throw new AssertionError("an event without a name was sent");
        } catch (InvalidEventException expected) {
            assertEquals("eventName must be not null", expected.getMessage());
        }
        TimeoutEventUploader unreachable = new TimeoutEventUploader(1000);
        // Port 1 on loopback is used to get a refused connection, so post raises NetworkException.
        unreachable.setUploadUrl("http://127.0.0.1:1/track/v3.do");
        try {
            new Event("wa_app_10001", unreachable, "ghw_login").post();
            throw new AssertionError("an unreachable server answered");
        } catch (NetworkException expected) {
            // EventSendTask reports this as 404 and the event is cached.
        }
    }
}
