/*
 * Checks, inside one process, how parameters fetched from the stub server drive the campaign
 * report, the payment report time and the heartbeat interval. The SDK first starts with the server
 * failing, so the campaign report waits in a pending retry. The server then recovers, and a second
 * initialize fetches the parameters. Later checks count the heartbeats and campaign reports the
 * stub server recorded, so each step relies on the state the step before it left.
 */
package com.wa.sdk.wa.core;

import static com.wa.sdk.wa.common.WaTestSupport.await;
import static com.wa.sdk.wa.common.WaTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    /**
     * Counts only this client's reports, locking the shared list as WaTestSupport.received does
     * for track events.
     */
    private static long campaignReports(String clientId) {
        synchronized (WaServer.campaignReports) {
            return WaServer.campaignReports.stream().filter(r -> clientId.equals(r.get("clientId"))).count();
        }
    }

    @Test
    public void serverParametersApplyAndTheFirstLaunchIsReportedOnce() {
        // First launch, the campaign flag and the lifecycle heartbeat belong to a fresh process: the
        // SDK's singletons keep the first Application, and Robolectric makes one per test.
        assertNull("needs its own JVM (surefire reuseForks=false)",
                OnlineParameterManager.getInstance().loadCachedParameter());
        // Set before the start, so the parameters the server later returns carry a 100 s
        // heartbeat; the check below reads that value back as 100000.
        WaServer.heartbeatSeconds = 100;
        ActivityController<Activity> controller = WaTestSupport.startSdk(true);
        WaServer server = WaServer.start();
        Activity activity = controller.get();
        String clientId = WASdkProperties.getInstance().getClientId();
        // Baseline taken before the retry runs, so later checks can expect exactly one more
        // report.
        long reports = campaignReports(clientId);
        CampaignManager campaign = CampaignManager.getInstance();
        await("campaign retry", () -> campaign.pendingRetry != null);

        // The next start fetches the parameters; the pending retry is not doubled.
        server.setFailing(false);
        WACoreProxy.initialize(activity);
        await("parameters", () -> 100000 == OnlineParameterManager.getInstance().loadCachedParameter().getHeartBeatTime());
        assertEquals(15, OnlineParameterManager.getInstance().loadCachedParameter().getPaymentReportTime());

        // Advancing the looper's clock by 30 s lets the pending campaign retry run against the
        // recovered server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await("campaign report", () -> campaignReports(clientId) == reports + 1 && !campaign.reporting);
        Map<String, String> report = WaServer.campaignReports.get(WaServer.campaignReports.size() - 1);
        assertEquals("com.wa.sdk", report.get("sdkId"));
        assertFalse(report.containsKey("appKey"));
        // Another start after the report has gone must not send the campaign report again.
        WACoreProxy.initialize(activity);
        assertFalse(campaign.reporting);
        assertEquals(reports + 1, campaignReports(clientId));

        // The heartbeat follows the server's interval (100 s), not the 90 s floor.
        int before = received("ghw_heartbeat");
        WATrackProxy.startHeartBeat(activity);
        await("first heartbeat", () -> received("ghw_heartbeat") == before + 1);
        // 99 s after the first heartbeat, the 100 s interval has not yet passed, so the count must
        // stay at one more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        WaTestSupport.settle();
        assertEquals(before + 1, received("ghw_heartbeat"));
        // Two more seconds take the clock past 100 s, so the second heartbeat comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("second heartbeat", () -> received("ghw_heartbeat") == before + 2);

        // Pausing the last activity (the host's onPause stops the heartbeat) sends one closing heartbeat.
        controller.pause();
        WATrackProxy.stopHeartBeat(activity);
        await("closing heartbeat", () -> received("ghw_heartbeat") == before + 3);
        // 300 s spans three 100 s intervals, and no heartbeat may arrive once it has been stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        WaTestSupport.settle();
        assertEquals(before + 3, received("ghw_heartbeat"));
    }
}
