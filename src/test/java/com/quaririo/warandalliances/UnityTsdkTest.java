/*
 * Drives UnityAndroid through the methods Unity calls and checks three things: the messages that
 * reach Unity (read through UnityHarness), the tracking events WaServer records, and the records
 * TsdkServer keeps. Most tests start with loginAsGuest, which boots the game and picks GUEST in
 * the login dialog, then call clear() so only their own messages are searched. Waiting is done by
 * polling: the harness and the private poll and idle helpers run the main looper and sleep until
 * the expected item shows or ten seconds pass.
 */
package com.quaririo.warandalliances;

import static com.quaririo.warandalliances.UnityHarness.await;
import static com.quaririo.warandalliances.UnityHarness.clear;
import static com.quaririo.warandalliances.UnityHarness.field;
import static com.quaririo.warandalliances.UnityHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.rendatix.tsdk.HelpActivity;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.UserInfo;
import com.rendatix.tsdk.plugin.ghwwa.GhwWaCompontent;
import com.wa.sdk.wa.common.WaTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import stubs.TsdkServer;
import stubs.WaServer;
import stubs.WaUserApi;

/** UnityAndroid's tsdk jobs, called as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnityTsdkTest {
    @Before
    public void setUp() {
        // Maintenance and trackEvents are static server state, so they are reset before each test
        // to keep one test's setting or events out of the next.
        TsdkServer.setMaintenance(false);
        WaServer.trackEvents.clear();
    }

    @Test
    public void initSdkThenLoginSendsTheSession() {
        UnityHarness.loginAsGuest();
        // Each login_success field is compared with the user the tsdk Platform holds, while rate
        // and channel are fixed values.
        String login = find("login_success");
        UserInfo user = Platform.getInstance().getCurrentUser();
        assertEquals(String.valueOf(user.openId), field(login, "openId"));
        assertEquals(user.session, field(login, "session"));
        assertEquals("10", field(login, "rate"));
        assertEquals("pcl_ghw", field(login, "chennel"));
        assertEquals(String.valueOf(user.timestamp), field(login, "timestamp"));
        assertEquals(user.sign, field(login, "sign"));
        assertEquals("GUEST", field(login, "sdkLoginType"));
        assertEquals("GUEST", field(login, "loginType"));
        // InitSdk_success must reach Unity exactly once, even with the login that follows it.
        assertEquals(1, count("InitSdk_success"));
    }

    @Test
    public void initSdkErrorWhenTheServiceRefusesTheAppOrBillingIsMissing() {
        // startGame is not used here because it waits for InitSdk_success. With a wrong app key,
        // the expected answer is the sign error.
        WaServer.start();
        TsdkServer.start();
        clear();
        UnityAndroid game = Robolectric.buildActivity(UnityAndroid.class).setup().get();
        game.InitSdk(TsdkServer.APP_ID, "not-the-key", false, "");
        assertEquals("invalid app sign", await("InitSdk_Error"));

        // Setup waits for the pay module: no billing service on the device is an error, not a success.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // clear() drops the first error, so await finds the billing error and not the earlier one.
        clear();
        game = Robolectric.buildActivity(UnityAndroid.class).setup().get();
        game.InitSdk(TsdkServer.APP_ID, TsdkServer.APP_KEY, false, "");
        assertEquals("Billing service unavailable on device.", await("InitSdk_Error"));
        // The billing failure must take the place of the success, not arrive alongside it.
        assertNull(find("InitSdk_success"));
    }

    @Test
    public void insedLoginLogsTheAppAccountIntoWaAndBindsIt() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        UserInfo app = new UserInfo();
        app.openId = Platform.getInstance().getCurrentUser().openId;
        app.session = "c2Vzc2lvbi0x==";
        // A one-element array lets the anonymous callback hand its answer back to the test.
        String[] answer = new String[1];
        game.ghwWaCompontent.insedLogin(app, new GhwWaCompontent.Callback() {
            public void onSuccess() {
                answer[0] = "ok";
            }

            public void onError(int code, String message) {
                answer[0] = code + " " + message;
            }
        });
        // The callback may arrive later, so the test waits until answer[0] is set.
        WaTestSupport.await("insedLogin answer", () -> answer[0] != null);
        assertEquals("ok", answer[0]);
        // After a successful insedLogin, the WA side holds a user for the app's open id under the
        // APPSELF platform.
        assertNotNull("the WA user of the app account", WaUserApi.userIdOf("APPSELF", String.valueOf(app.openId)));
    }

    @Test
    public void loginErrorAfterThreeRefusedLogins() {
        TsdkServer.setMaintenance(true);
        // Logins recorded before this start are subtracted, so only this start's attempts are
        // counted: exactly three before login_Error.
        int before = TsdkServer.logins.size();
        UnityHarness.startGame();
        // GUEST is picked in each login dialog shown while waiting.
        assertEquals("server under maintenance", await("login_Error", "GUEST"));
        assertNull(find("login_success"));
        assertEquals(3, TsdkServer.logins.size() - before);
    }

    @Test
    public void reportGameDataSendsGhwLoginAndBoundAccounts() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        game.ReportGameData("r1", "Bob", "5", "s9", 12);
        // The first report after login queries the bound accounts and sends a ghw_login event with
        // the level 12 that was given.
        assertEquals("0", field(await("queryBoundAccount"), "isInvite"));
        assertTrue(waEvent("ghw_login").toString().contains("\"level\":12"));
        clear();
        // A second identical report must not query again. One idle pass runs whatever it posted
        // before find checks.
        game.ReportGameData("r1", "Bob", "5", "s9", 12);
        idle();
        assertNull(find("queryBoundAccount"));
    }

    @Test
    public void trackEventsReachThePlatformAndWa() throws Exception {
        UnityAndroid game = UnityHarness.loginAsGuest();
        game.SetCompletionEvent("castle");
        game.QuestCompletionEvent("Dragon", 7);
        game.TutorialCompletionEvent("intro");
        game.CustomEvent("Monster", "boss");
        // Only ghw_self_C is checked; waEvent fails the test after ten seconds if no such event is
        // recorded.
        waEvent("ghw_self_C");
    }

    @Test
    public void waEventsReachTheTrackServer() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        game.ghw_gold_update(5, 105);
        game.ghw_task_update("t1", "Slay", "daily", 1);
        game.ghw_user_create("Bob", 0, "s9");
        game.ghw_user_info_update("Bob", 3);
        game.ghw_initiated_purchase();
        assertTrue(waEvent("ghw_gold_update").toString().contains("\"currentAmount\":105"));
        assertTrue(waEvent("ghw_task_update").toString().contains("\"taskType\":\"daily\""));
        // registerTime must equal the tsdk user's timestamp, so the value is read from Platform
        // instead of being fixed.
        long registered = Platform.getInstance().getCurrentUser().timestamp;
        assertTrue(waEvent("ghw_user_create").toString().contains("\"registerTime\":" + registered));
        // Events with no asserted field are only required to arrive.
        waEvent("ghw_self_A");
        assertTrue(waEvent("ghw_user_import").toString().contains("\"serverId\":\"s9\""));
        assertTrue(waEvent("ghw_user_info_update").toString().contains("\"vip\":3"));
        waEvent("ghw_initiated_purchase");
    }

    @Test
    public void ticketIsFiledAndShownOnTheHelpPage() throws Exception {
        UnityAndroid game = UnityHarness.loginAsGuest();
        int openId = Platform.getInstance().getCurrentUser().openId;
        game.SentTicketSystem("Crash", "at the castle");
        // The ticket is matched by title, newest first, and must carry the current user's open id.
        JSONObject ticket = poll(TsdkServer.tickets, "title", "Crash");
        assertEquals("BUG", ticket.getString("type"));
        assertEquals("at the castle", ticket.getString("content"));
        assertEquals(openId, ticket.getInt("openId"));

        game.ShowHelp("1", new HashMap<String, String>());
        // ShowHelp with "1" starts no activity; with "0" it opens HelpActivity.
        assertNull(shadowOf(game).getNextStartedActivity());
        game.ShowHelp("0", new HashMap<String, String>());
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The started intent is replayed into a real HelpActivity to read the URL its WebView
        // loaded.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView web = help.findViewById(help.getResources().getIdentifier("webView", "id", help.getPackageName()));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://api.example:8080/tsdk/help?lang=en&"));
        // The page is fetched from that URL, and the \A delimiter makes Scanner return the whole
        // body as one token. The page must list the player and the ticket filed above.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("Player " + openId) && page.contains("BUG: Crash"));
        }
    }

    @Test
    public void createNewAccountRestartsTheGameWithAnotherPlayer() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        int before = Platform.getInstance().getCurrentUser().openId;
        // clear() first makes messages()[0] the first message caused by createNewAccount, which
        // must be a ResteGame call.
        clear();
        game.createNewAccount();
        String login = await("login_success");
        // The new login must belong to another player.
        assertNotEquals(String.valueOf(before), field(login, "openId"));
        assertEquals("ResteGame", UnityHarness.messages()[0][1]);
    }

    @Test
    public void queryBoundAccountListsTheAccounts() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        game.queryBoundAccount();
        String accounts = await("queryBoundAccount");
        // A fresh guest has exactly one bound account, listed as platform_0.
        assertEquals("1", field(accounts, "count"));
        assertNotNull(field(accounts, "platform_0"));
    }

    @Test
    public void clearLoginCacheMakesTheNextLoginAsk() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        String first = field(find("login_success"), "openId");
        clear();
        // With the login cached, OpenLoading logs the same player in without any pick and without
        // a ResteGame call.
        game.OpenLoading();
        assertEquals(first, field(await("login_success"), "openId"));
        assertNull(find("ResteGame"));
        clear();
        game.clearLoginCache();
        game.OpenLoading();
        long end = System.currentTimeMillis() + 10000;
        // After clearLoginCache a login dialog must appear. The loop idles until GUEST can be
        // picked or ten seconds pass.
        while (!UnityHarness.pick("GUEST")) {
            idle();
            if (System.currentTimeMillis() > end) {
                fail("no login dialog after clearLoginCache; Unity got " + List.of(UnityHarness.messages()));
            }
        }
        // Picking GUEST again yields the same open id as the first login.
        assertEquals(first, field(await("login_success"), "openId"));
    }

    @Test
    public void backAsksBeforeQuitting() {
        UnityAndroid game = UnityHarness.startGame();
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage().toString());
        // Declining keeps the game running; accepting finishes it and kills the process.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Counts messages since the last clear() whose text starts with key followed by the !(+*+)
     * separator, the form find splits on.
     */
    private static int count(String key) {
        int n = 0;
        for (String[] message : UnityHarness.messages()) {
            n += message[2].startsWith(key + "!(+*+)") ? 1 : 0;
        }
        return n;
    }

    /**
     * The newest WaServer track event with that event name.
     */
    private static JSONObject waEvent(String name) {
        return poll(WaServer.trackEvents, "event", name);
    }

    /** The last entry of list whose key is value, idling up to 10 s for it. */
    private static JSONObject poll(List<JSONObject> list, String key, String value) {
        // Scans from the end so the newest match wins. The lock is held only while scanning, so
        // appends made under the same lock are not blocked during idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (value.equals(list.get(i).optString(key))) {
                        return list.get(i);
                    }
                }
            }
            idle();
        }
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    /**
     * Runs everything queued on the main looper, then sleeps 20 ms so work on other threads can
     * progress before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
