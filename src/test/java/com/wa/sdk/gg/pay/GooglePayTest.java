/*
 * Tests the Google Play purchase flow, started by buyProduct through the UnityAndroid game object,
 * against the PlayStoreBilling store model and the WaServer order and report model. A purchase
 * first creates a WA order, then opens the store screen. The store's answer is fed to the activity
 * with storeAnswers, after which the purchase is reported to the WA server and consumed at the
 * store. The tests read three shared pieces of state: WaServer.orders, WaServer.payReports, and
 * GooglePayReporter's consuming flag. newOrder, reportOf and awaitConsumed read these. The store
 * method resets the store and the flow's singletons, and records the orders already made, so each
 * test sees only its own order.
 */
package com.wa.sdk.gg.pay;

import static com.quaririo.warandalliances.UnityHarness.await;
import static com.quaririo.warandalliances.UnityHarness.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaririo.warandalliances.UnityAndroid;
import com.quaririo.warandalliances.UnityHarness;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.wa.common.WaTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.PlayStoreBilling;
import stubs.WaServer;

/**
 * buyProduct through UnityAndroid, the Play Store stand-in and the WA server stand-in: unpaid and
 * paid; then the rules of the purchase flow.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * PRODUCT is the WA product id the game buys; store() links it on the WA server to the Play
     * Store SKU below.
     */
    private static final String PRODUCT = "gold_100";
    private static final String SKU = "com.quaririo.gold100";

    private final Set<String> ordersBefore = new HashSet<>();

    @Before
    public void store() {
        PlayStoreBilling.reset();
        // The price is in micros, so 1990000 means 1.99 USD. The order's orderAmountMicros and the
        // payload's pA must carry the same number.
        PlayStoreBilling.setProduct(SKU, "100 Gold", 1990000L, "USD");
        WaServer.addProduct(PRODUCT, SKU);
        // What an earlier test's looper left undone (its posts are dropped between tests): an open order
        // window would refuse the first order as too frequent, a consume never answered would stop the queue.
        GoogleIabManager.getInstance().endOperation();
        GooglePayReporter.getInstance().consuming = false;
        // Orders from earlier tests stay on the WA server, so this snapshot lets newOrder find the
        // one order made by this test.
        ordersBefore.addAll(WaServer.orders.keySet());
    }

    @After
    public void serverUp() {
        // A test that made the server fail must not leave it failing for the next test, even when
        // its assertions failed.
        WaServer.start().setFailing(false);
    }

    @Test
    public void buyProductUnpaidIsCancelledAndReportedSo() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        // The store is not set to paid, so the purchase is cancelled. The order is then reported
        // with status "3", and the store holds nothing.
        assertEquals("cancel", await("recharge_error"));
        Map<String, String> order = newOrder();
        assertEquals(PRODUCT, order.get("productId"));
        assertEquals("1990000", order.get("orderAmountMicros"));
        reportOf(order.get("orderId"), "3");
        assertTrue(PlayStoreBilling.ownedSkus().isEmpty());
    }

    @Test
    public void buyProductPaidIsOrderedReportedAndConsumed() throws Exception {
        UnityAndroid game = UnityHarness.loginAsGuest();
        PlayStoreBilling.setPaid(true);
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        // null as the earlier request means any store screen counts. Its request code is what the
        // billing code expects back in onActivityResult.
        int requestCode = awaitStoreScreen(game, null).requestCode;
        Intent paid = PlayStoreBilling.takePurchaseResult();
        storeAnswers(game, requestCode, paid);
        assertEquals("Success", await("recharge_success"));

        Map<String, String> order = newOrder();
        // The store's purchase data carries the developer payload as JSON, with the WA order id,
        // the SKU and the amount in micros under pA.
        JSONObject purchase = new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA"));
        JSONObject payload = new JSONObject(purchase.getString("developerPayload"));
        assertEquals(order.get("orderId"), payload.getString("orderId"));
        assertEquals(SKU, payload.getString("productId"));
        assertEquals(1990000L, payload.getLong("pA"));
        // The report with status "1" for this order has the store's own order id as trxId.
        assertEquals(purchase.getString("orderId"), reportOf(order.get("orderId"), "1").get("trxId"));
        awaitConsumed();
    }

    @Test
    public void onlyThePurchaseRequestWithAStoreSignedResultIsTaken() throws Exception {
        UnityAndroid game = UnityHarness.loginAsGuest();
        PlayStoreBilling.setPaid(true);
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        int requestCode = awaitStoreScreen(game, null).requestCode;
        Intent paid = PlayStoreBilling.takePurchaseResult();
        String data = paid.getStringExtra("INAPP_PURCHASE_DATA");
        // The added space leaves the JSON meaning the same but changes the bytes, so the store's
        // signature no longer matches the data.
        Intent forged = new Intent(paid).putExtra("INAPP_PURCHASE_DATA", data.replace("\"purchaseState\":0", "\"purchaseState\":0 "));
        // Another request's result is left to the others: billing still takes its own afterwards.
        storeAnswers(game, 7, paid);
        storeAnswers(game, requestCode, forged);
        assertEquals("Signature verification failed.", await("recharge_error"));
        // A failed signature check is reported for the order with status "2".
        reportOf(newOrder().get("orderId"), "2");
    }

    @Test
    public void anUnknownProductIsAnErrorAndBuysNothing() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        PlayStoreBilling.setPaid(true);
        clear();
        game.buyProduct("no_such_product", "s1", "1001", "");
        assertEquals("Sku is empty", await("recharge_error"));
        // No store screen was requested, and nothing was bought.
        assertEquals(null, shadowOf(game).getLastIntentSenderRequest());
        assertTrue(PlayStoreBilling.ownedSkus().isEmpty());
    }

    @Test
    public void anOrderCancelledWhileBeingCreatedAnswersCancelOnce() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        int[] cancels = {0};
        WACallback<WAPurchaseResult> callback = new WACallback<WAPurchaseResult>() {
            public void onSuccess(int code, String message, WAPurchaseResult result) {
            }

            public void onCancel() {
                cancels[0]++;
            }

            public void onError(int code, String message, WAPurchaseResult result, Throwable throwable) {
            }
        };
        WASkuDetails details = new WASkuDetails();
        details.setSku(SKU);
        WAPurchaseResult result = new WAPurchaseResult();
        result.setCode(200);
        // What AsyncTask calls when the task was cancelled while it ran.
        new CreateOrderTask(GoogleIabManager.getInstance(), game, details, callback).onCancelled(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels[0]);
        // The callback is posted to the main looper, hence the idle before counting. It ran once,
        // and the result's code was changed to -100.
        assertEquals(-100, result.getCode());
    }

    @Test
    public void anOrderWithinTheOrderDelayIsTooFrequent() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        // The first order is made and cancelled, as in the unpaid test.
        assertEquals("cancel", await("recharge_error"));
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        // Right after it, a second buy is refused as too frequent before any order is made.
        assertEquals("Operation too frequent", await("recharge_error"));
        // Moving the main looper's clock 3 seconds ahead lets the order delay pass, so the third
        // buy is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        assertEquals("cancel", await("recharge_error"));
        // Orders made: the first and the third, which gives 2; the refused buy made none.
        assertEquals(2, WaServer.orders.size() - ordersBefore.size());
    }

    @Test
    public void anOwnedUnconsumedPurchaseIsReportedForItsOrderAndConsumed() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        PlayStoreBilling.setPaid(true);
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        awaitStoreScreen(game, null);
        String firstOrder = newOrder().get("orderId");
        // The game never heard the store's answer (it was killed): the purchase stays owned.
        assertEquals(SKU, PlayStoreBilling.ownedSkus().get(0));
        // Lets the order delay pass, so the next buy is not refused as too frequent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        // The second buy finds the SKU still owned and refuses with this message. The first order
        // is then reported with status "1" and the purchase is consumed.
        assertEquals("You have owned this sku and unconsumed, please try again later", await("recharge_error"));
        reportOf(firstOrder, "1");
        awaitConsumed();
    }

    @Test
    public void aFailedPayReportIsRetriedUntilTheServerTakesIt() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        PlayStoreBilling.setPaid(true);
        clear();
        game.buyProduct(PRODUCT, "s1", "1001", "");
        int requestCode = awaitStoreScreen(game, null).requestCode;
        // The server fails from before the store's answer arrives, so the first pay report cannot
        // get through.
        WaServer.start().setFailing(true);
        storeAnswers(game, requestCode, PlayStoreBilling.takePurchaseResult());
        // Paid: the game gives the goods; the WA server has not heard of it yet.
        assertEquals("Success", await("recharge_success"));
        String orderId = newOrder().get("orderId");
        assertEquals(SKU, PlayStoreBilling.ownedSkus().get(0));
        WaServer.start().setFailing(false);
        // 60 seconds of looper time gives the queued retries room to run now that the server
        // answers again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        reportOf(orderId, "1");
        awaitConsumed();
    }

    /** The store has consumed every purchase and the consume queue has heard so. */
    private static void awaitConsumed() {
        // The store owns nothing, and GooglePayReporter is no longer waiting on a consume.
        WaTestSupport.await("condition", () -> PlayStoreBilling.ownedSkus().isEmpty() && !GooglePayReporter.getInstance().consuming);
    }

    private static ShadowActivity.IntentSenderRequest awaitStoreScreen(UnityAndroid game, ShadowActivity.IntentSenderRequest before) {
        // Compares by reference: it waits for a request object other than the one passed in.
        WaTestSupport.await("condition", () -> shadowOf(game).getLastIntentSenderRequest() != before);
        return shadowOf(game).getLastIntentSenderRequest();
    }

    /** The Play Store's purchase screen ends: its result reaches the activity. */
    private static void storeAnswers(Activity game, int requestCode, Intent data) {
        try {
            // onActivityResult is protected on Activity, so it is called by reflection. An
            // exception thrown inside it arrives as an InvocationTargetException, which the catch
            // turns into an AssertionError.
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(game, requestCode, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The one WA order made since the test began. */
    private Map<String, String> newOrder() {
        // Set difference between the server's orders now and those in the snapshot. Zero new
        // orders or more than one fail the test, and the message lists the new ones.
        Set<String> made = new HashSet<>(WaServer.orders.keySet());
        made.removeAll(ordersBefore);
        assertEquals("new WA orders " + made, 1, made.size());
        return WaServer.orders.get(made.iterator().next());
    }

    /** Waits for the pay report of the order with this status. */
    private static Map<String, String> reportOf(String orderId, String status) {
        // A one-element array so the lambda can hand the match out. The loop keeps the last
        // matching report.
        Map<String, String>[] found = new Map[1];
        WaTestSupport.await("condition", () -> {
            // Locks WaServer.payReports while looping, as reports can be added while the loop
            // reads.
            synchronized (WaServer.payReports) {
                for (Map<String, String> report : WaServer.payReports) {
                    if (orderId.equals(report.get("orderId")) && status.equals(report.get("status"))) {
                        found[0] = report;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

}
