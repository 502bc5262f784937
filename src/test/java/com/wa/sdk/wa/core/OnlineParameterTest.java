package com.wa.sdk.wa.core;

import static com.wa.sdk.wa.common.WaTestSupport.await;
import static com.wa.sdk.wa.common.WaTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.wa.common.WaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import stubs.WaServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineParameterTest {

    private static long campaignReports(String clientId) {
        synchronized (WaServer.campaignReports) {
            return WaServer.campaignReports.stream().filter(r -> clientId.equals(r.get("clientId"))).count();
        }
    }

    @Test
    public void serverParametersApplyAndTheFirstLaunchIsReportedOnce() {
        WaServer.heartbeatSeconds = 100;
        WaServer server = WaServer.start();
        server.setFailing(true);
        ActivityController<Activity> controller = WaTestSupport.startSdk();
        Activity activity = controller.get();
        String clientId = WASdkProperties.getInstance().getClientId();
        CampaignManager campaign = CampaignManager.getInstance();
        await("campaign retry", () -> campaign.pendingRetry != null);

        // The next start fetches the parameters; the pending retry is not doubled.
        server.setFailing(false);
        WACoreProxy.initialize(activity);
        await("parameters", () -> 100000 == OnlineParameterManager.getInstance().loadCachedParameter().getHeartBeatTime());
        assertEquals(15, OnlineParameterManager.getInstance().loadCachedParameter().getPaymentReportTime());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await("campaign report", () -> campaignReports(clientId) == 1 && !campaign.reporting);
        Map<String, String> report = WaServer.campaignReports.get(WaServer.campaignReports.size() - 1);
        assertEquals("com.wa.sdk", report.get("sdkId"));
        assertFalse(report.containsKey("appKey"));
        WACoreProxy.initialize(activity);
        assertFalse(campaign.reporting);
        assertEquals(1, campaignReports(clientId));

        // The heartbeat follows the server's interval (100 s), not the 90 s floor.
        int before = received("ghw_heartbeat");
        WATrackProxy.startHeartBeat(activity);
        await("first heartbeat", () -> received("ghw_heartbeat") == before + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertEquals(before + 1, received("ghw_heartbeat"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("second heartbeat", () -> received("ghw_heartbeat") == before + 2);

        // Pausing the last activity sends a closing heartbeat and stops the beat.
        controller.pause();
        await("closing heartbeat", () -> received("ghw_heartbeat") == before + 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertEquals(before + 3, received("ghw_heartbeat"));
    }
}
