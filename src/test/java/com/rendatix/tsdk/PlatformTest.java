/*
 * Exercises the Platform singleton through setup, login, game-data reports and events, orders and
 * the back-press exit. A Probe component keeps each callback the platform hands it, so a test can
 * answer for the component and check what reaches it. Recorder callbacks add each answer to heard
 * as one text line. Tests wait by idling the main looper with idle and await, because answers are
 * delivered on the main thread, and every recorder checks that thread. TsdkServer is started
 * before each test, and each test calls ready first to set up with a fresh Probe and an empty
 * heard.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rendatix.tsdk.track.QuestCompletionEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.TsdkServer;

/** The platform's rules and error paths, with a recording component on the tsdk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final Platform platform = Platform.getInstance();
    private Activity activity;
    /**
     * Replaced on every setup call, so the callback fields it holds always belong to the latest
     * setup.
     */
    private Probe probe;

    @Before
    public void setUp() {
        TsdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void setupAnswersOnceOnTheMainThread() throws Exception {
        // ready has already answered this setup with success, so the success from another thread
        // and the late error below must add nothing.
        ready(false);
        Thread other = new Thread(() -> probe.setup.onSuccess());
        other.start();
        other.join();
        probe.setup.onError(7, "late");
        // Runs the looper for 100 ms so any answer the platform posted gets a chance to show up
        // before heard is checked.
        idle(100);
        assertTrue(heard.isEmpty());
        // The service path for a channel and method is the service host followed by the channel
        // and the method as path segments.
        assertEquals("http://api.example:8080/ghw/bindghw", Platform.getServicePath("ghw", "bindghw"));

        // The service cannot be reached here, so setup fails with -400 and the connection
        // exception text before the probe is asked; probe.setup stays null and setup() answers
        // nothing.
        setup(TsdkServer.APP_KEY, "http://127.0.0.1:9", false);
        assertTrue(await("setup error -400").contains("java.net.ConnectException"));
        probe = new Probe(false);
        // Only the first probe's setup is answered, and its error code and message are passed
        // through unchanged as the setup error.
        platform.setup(activity, params(TsdkServer.APP_KEY, "http://api.example:8080"), List.of(probe, new Probe(true)),
                new SetupRecorder());
        idle(10000, () -> probe.setup != null);
        probe.setup.onError(5, "broken");
        await("setup error 5 broken");
    }

    @Test
    public void sessionExchangeMakesTheUserAndRestartsOnAnotherUser() throws Exception {
        ready(false);
        platform.setOnRestartListener(() -> heard.add("restart"));
        // An unknown channel name is refused with -401 without reaching any component.
        platform.login("nope", new LoginRecorder());
        await("login error -401 No login channel nope");
        heard.clear();
        platform.login("ghw", new LoginRecorder());
        // Feeds the session JSON through the login callback the probe captured; the platform
        // trades it with the service for a user and answers with openId, login type and third
        // account.
        probe.exchange("uid1");
        String first = await("login ok");
        UserInfo user = platform.getCurrentUser();
        // Only letters and digits, with at least one letter.
        assertTrue(user.session.matches("[A-Za-z0-9]*[A-Za-z][A-Za-z0-9]*"));
        assertEquals("login ok " + user.openId + " GUEST third-uid1", first);
        // The login has already succeeded, so this error must add nothing; the count of 3 below
        // proves it.
        probe.login.onError(1, "after success");
        // A different uid while logged in gives "restart" followed by a new "login ok" for another
        // openId.
        probe.exchange("uid2");
        assertTrue(idle(10000, () -> heard.size() == 3));
        assertEquals("restart", heard.get(1));
        assertNotEquals(first, heard.get(2));
        // The same uid again gives only "login ok" with no restart, so heard reaches 4.
        probe.exchange("uid2");
        assertTrue(idle(10000, () -> heard.size() == 4));
        // With a null callback no "login ok" is added, but switching back to uid1 still restarts
        // and restores uid1's earlier openId.
        probe.exchangeSession(null, new JSONObject().put("uid", "uid1").put("token", "t"));
        assertTrue(idle(10000, () -> heard.size() == 5));
        assertEquals(user.openId, platform.getCurrentUser().openId);
        // firstWords reduces "login ok 5 GUEST third-uid1" to "login ok" and leaves "restart" as
        // it is.
        assertEquals(List.of("login ok", "restart", "login ok", "login ok", "restart"), firstWords(heard));
    }

    @Test
    public void reportsAndEventsReachEveryTrackComponentUnchanged() {
        ready(false);
        // Arguments reach the probe's reportGameData unchanged and in the same positions.
        platform.reportGameData("rid", "rname", "rlevel", "rarea", 12);
        QuestCompletionEvent quest = new QuestCompletionEvent();
        quest.setQuestId(7);
        quest.setQuestName("Dragon");
        // A QuestCompletionEvent is tracked under the id tsdk_quest_completion, with its fields as
        // the params.
        platform.trackEvent(quest);
        platform.trackEvent("createNewAccount", Collections.<String, Object>singletonMap("createNewAccount", ""));
        assertEquals(List.of("report rid rname rlevel rarea 12", "track tsdk_quest_completion {questId=7, questName=Dragon}",
                "track createNewAccount {createNewAccount=}"), heard);
    }

    @Test
    public void ordersComeFromTheServiceForTheLoggedInUser() throws Exception {
        ready(false);
        // Known channel but no user yet, so the platform answers -402.
        platform.buyProduct("ghw", "gems", "s1", "u1", "d1", new PayRecorder());
        await("pay error -402 Not logged in");
        // With an unknown channel the answer is -401 even before login, so the channel is checked
        // ahead of the login.
        platform.buyProduct("nope", "gems", "s1", "u1", "d1", new PayRecorder());
        await("pay error -401 No payment channel nope");
        platform.login("ghw", new LoginRecorder());
        probe.exchange("buyer");
        await("login ok");
        platform.buyProduct("ghw", "gems", "s1", "u1", "d1", new PayRecorder());
        // The "buy " line carries the order id the service assigned.
        String firstOrder = await("buy ");
        probe.payment.onSuccess();
        // The payment has already succeeded, so this late error must not become a second answer.
        probe.payment.onError(3, "late");
        await("pay ok");
        heard.clear();
        platform.buyProduct("ghw", "gems", "s1", "u1", "d1", new PayRecorder());
        // Every purchase gets its own order id from the service.
        assertNotEquals(firstOrder, await("buy "));
        assertTrue(firstOrder.endsWith(" gems s1 u1 d1"));
        String orderId = firstOrder.split(" ")[1];
        // The service kept the order with the same id and userdata, tied to the logged-in user's
        // openId.
        assertTrue(TsdkServer.orders.stream().anyMatch(o -> o.optString("orderId").equals(orderId)
                && o.optString("userdata").equals("d1") && o.optInt("openId") == platform.getCurrentUser().openId));
        // A session the service never issued makes it reject the order; the platform passes on 401
        // and the service's message as a pay error.
        platform.getCurrentUser().session = "sForged1";
        platform.buyProduct("ghw", "gems", "s1", "u1", "d1", new PayRecorder());
        await("pay error 401 invalid session");
    }

    @Test
    public void backExitsUnlessAComponentHoldsTheDecision() {
        // The probe holds the exit decision, so back press only hands it an ExitCallback. After
        // the cancel, the later success must not finish the activity.
        ready(true);
        platform.getDelegate().onBackPressed();
        probe.exit.onCancel();
        probe.exit.onSuccess();
        assertFalse(activity.isFinishing());
        ready(false);
        // With no component holding the decision, back press finishes the activity and kills the
        // process.
        platform.getDelegate().onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Sets the platform up with one probe and forgets what was heard. */
    private void ready(boolean holdsExit) {
        setup(TsdkServer.APP_KEY, "http://api.example:8080", holdsExit);
        await("setup ok 10");
        heard.clear();
    }

    private void setup(String key, String host, boolean holdsExit) {
        probe = new Probe(holdsExit);
        heard.clear();
        platform.setup(activity, params(key, host), List.of(probe), new SetupRecorder());
        // Stops on either the probe being asked to set up or a setup error being heard.
        idle(10000, () -> probe.setup != null || !heard.isEmpty());
        // The probe is null-checked because a failed service request means it is never asked.
        if (probe.setup != null) {
            probe.setup.onSuccess();
        }
    }

    private static Platform.SetupParams params(String key, String host) {
        return new Platform.SetupParams(TsdkServer.APP_ID, key, 637).setServiceHost(host).setDebugMode(true);
    }

    /** Idles the main looper until a heard line starts with prefix, and returns that line. */
    private String await(String prefix) {
        // Array so the lambda can hand the matching line back.
        String[] found = new String[1];
        idle(10000, () -> {
            // Locks the synchronized list during iteration while other threads may add to it.
            synchronized (heard) {
                for (String line : heard) {
                    if (line.startsWith(prefix)) {
                        found[0] = line;
                        return true;
                    }
                }
                return false;
            }
        });
        if (found[0] == null) {
            fail("never heard " + prefix + ", only " + heard);
        }
        return found[0];
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Keeps the looper running for the whole period and never stops early.
        idle(ms, () -> System.currentTimeMillis() >= end);
    }

    private static boolean idle(long ms, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Runs every task due on the main looper; platform answers sent to the main thread run
            // only here.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // Gives background threads time between checks; the condition is checked at least
                // once even when ms is 0.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private static List<String> firstWords(List<String> lines) {
        List<String> words = new ArrayList<String>();
        for (String line : lines) {
            // Keeps the first word and an optional " ok": "setup error 5 broken" becomes "setup".
            words.add(line.replaceAll("^(\\w+( ok)?).*", "$1"));
        }
        return words;
    }

    private static void checkMain() {
        // An answer given on any other thread fails the test.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AssertionError("answered off the main thread");
        }
    }

    private class SetupRecorder implements Platform.SetupCallback {
        @Override
        public void onSuccess(AppInfo appInfo) {
            checkMain();
            heard.add("setup ok " + appInfo.getRechargeRate());
        }

        @Override
        public void onError(int rc, String message) {
            checkMain();
            heard.add("setup error " + rc + " " + message);
        }
    }

    private class LoginRecorder implements ILogin.Callback {
        @Override
        public void onSuccess(UserInfo user) {
            checkMain();
            heard.add("login ok " + user.openId + " " + user.loginType + " " + user.thirdAccount);
        }

        @Override
        public void onError(int code, String message) {
            checkMain();
            heard.add("login error " + code + " " + message);
        }
    }

    private class PayRecorder implements IPayment.Callback {
        @Override
        public void onSuccess() {
            checkMain();
            heard.add("pay ok");
        }

        @Override
        public void onError(int rc, String message) {
            checkMain();
            heard.add("pay error " + rc + " " + message);
        }
    }

    /** A "ghw" component that records what the platform hands it. */
    private class Probe extends Component implements ILogin, IPayment, ITrack {
        private final boolean holdsExit;
        /**
         * setup() polls this field from the test thread; volatile makes a value set on another
         * thread visible.
         */
        volatile Component.SetupCallback setup;
        ILogin.Callback login;
        IPayment.Callback payment;
        Platform.ExitCallback exit;

        Probe(boolean holdsExit) {
            super("ghw");
            this.holdsExit = holdsExit;
        }

        void exchange(String uid) throws Exception {
            // Sends the session JSON to the last login callback captured.
            exchangeSession(login, new JSONObject().put("uid", uid).put("token", "t" + uid)
                    .put("loginType", "GUEST").put("thirdAccount", "third-" + uid));
        }

        @Override
        public void onTSDKSetup(AppInfo appInfo, Component.SetupCallback callback) {
            setup = callback;
        }

        @Override
        public void login(ILogin.Callback callback) {
            login = callback;
        }

        @Override
        public void recharge(long orderId, int coins, int rate, String serverId, String gameUid, String userdata,
                             IPayment.Callback callback) {
        }

        @Override
        public void buyProduct(long orderId, String productId, String serverId, String gameUid, String userdata,
                               IPayment.Callback callback) {
            payment = callback;
            // The order id is the second word, which the test splits out.
            heard.add("buy " + orderId + " " + productId + " " + serverId + " " + gameUid + " " + userdata);
        }

        @Override
        public void reportGameData(String serverId, String serverName, String gameUid, String nickname, int level) {
            heard.add("report " + serverId + " " + serverName + " " + gameUid + " " + nickname + " " + level);
        }

        @Override
        public void trackEvent(String eventId, Map<String, Object> params) {
            // TreeMap sorts the keys so the printed params come out in a fixed order.
            heard.add("track " + eventId + " " + new java.util.TreeMap<String, Object>(params));
        }

        @Override
        public boolean onBeforeExit(Platform.ExitCallback callback) {
            exit = callback;
            // true means the probe keeps the exit decision and the platform waits on the callback.
            return holdsExit;
        }
    }
}
