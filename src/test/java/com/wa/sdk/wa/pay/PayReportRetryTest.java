/*
 * Checks that a purchase report the stub server refuses is kept in memory and on disk, then sent
 * again once the payment report time has passed. RetryingObserver receives the reporter's results.
 * On an error that asks to save, it resets the bean's duration, caches the bean and schedules a
 * retry. On success, it removes the order from both caches. The test makes the server fail the
 * first report, lets it recover, and advances the main looper's clock to reach the retry.
 */
package com.wa.sdk.wa.pay;

import static com.wa.sdk.wa.common.WaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.common.WaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.WaServer;

@RunWith(RobolectricTestRunner.class)
public class PayReportRetryTest {

    /** Does what gg GoogleReportObserver does with the results. */
    static class RetryingObserver extends WAPayReportObserver {
        /**
         * Taken from the same getInstance() the test uses, so the observer and the test work on
         * one reporter and its caches.
         */
        final WAPayReporter reporter = WAPayReporter.getInstance();
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        @Override
        protected void onReportSuccess(WAPayReportBean bean) {
            results.add("success " + bean.getOrderStatus());
            // Clearing both caches by order id is what empties the disk entry the test checks at
            // the end.
            reporter.deleteFromMemoryCache(bean.getOrderId());
            reporter.deleteFromDiskCache(bean.getOrderId());
        }

        @Override
        protected void onReportError(WAPayReportBean bean, boolean needSave) {
            results.add("error " + needSave);
            if (needSave) {
                bean.setDuration(reporter.getDuration(bean.getDuration()));
                reporter.saveToMemoryCache(bean);
                reporter.saveToDiskCache(bean);
                reporter.retryReport(bean);
            }
        }
    }

    @Test
    public void aFailedReportIsKeptAndRetriedUntilTheServerTakesIt() {
        Activity activity = WaTestSupport.startSdk().get();
        WaServer server = WaServer.start();
        WACoreProxy.setGameUserId("role-7");
        Map<String, String> order = new HashMap<>();
        order.put("orderAmountMicros", "990000");
        // The stub server knows this order, with the same 990000 amount the bean reports.
        WaServer.orders.put("WA-T1", order);

        WAPayReporter reporter = WAPayReporter.getInstance();
        reporter.initialize(activity);
        RetryingObserver observer = new RetryingObserver();
        reporter.registerReportObserver(observer);
        List<Integer> callbackCodes = Collections.synchronizedList(new ArrayList<Integer>());
        WACallback callback = new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object result) {
                callbackCodes.add(code);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                callbackCodes.add(code);
            }
        };
        WAPayReportBean bean = new WAPayReportBean("WEBPAY", "1001", "s1", "WA-T1", 990000, 990000, 99, "gold", 1);
        // Saved while another game user played: the retry is signed with the bean's own one.
        bean.setGameUserId("role-6");

        server.setFailing(true);
        // With the server failing, the callback gets 400 and the observer is told to save the
        // bean.
        reporter.reportPurchase(bean, true, callback);
        await("failed report", () -> observer.results.size() == 1);
        assertEquals("error true", observer.results.get(0));
        assertEquals(Collections.singletonList(400), callbackCodes);
        SharedPreferences disk = activity.getSharedPreferences("wa_sdk_pay_report_cache", 0);
        // The disk cache is keyed by order id and holds the bean as JSON.
        assertTrue(disk.getString("WA-T1", "").contains("\"orderId\":\"WA-T1\""));

        // The first retry comes after the server's payment report time (15 s).
        server.setFailing(false);
        // 14 s of looper time is short of the 15 s report time, so no retry has run yet; the next
        // 2 s pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(1, observer.results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("retried report", () -> observer.results.size() == 2);
        assertEquals("success 1", observer.results.get(1));
        // Exactly one report for this order reached the server, carrying role-6 rather than the
        // current role-7.
        assertEquals(1, WaServer.payReports.stream().filter(r -> "WA-T1".equals(r.get("orderId")) && "role-6".equals(r.get("gameUserId"))).count());
        assertTrue(disk.getString("WA-T1", "").isEmpty());
    }
}
