/*
 * Runs the Google account jobs end to end through the UnityAndroid game object, with
 * GooglePlayServices modelling the device's Google account and Play Games, and WaServer and
 * WaUserApi modelling the WA server. The account tests switch to Google or bind, unbind and rebind
 * the Google account, and read the tips code and bound-account list that come back to Unity. The
 * achievement tests sign in to Play Games and then call WASocialProxy directly, with a Result per
 * call, and check the codes each call answers. Before each test a new Google account is signed in
 * and GET_ACCOUNTS is granted.
 */
package com.wa.sdk.gg;

import static com.quaririo.warandalliances.UnityHarness.await;
import static com.quaririo.warandalliances.UnityHarness.clear;
import static com.quaririo.warandalliances.UnityHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievement;
import com.quaririo.warandalliances.UnityAndroid;
import com.quaririo.warandalliances.UnityHarness;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.gg.social.GoogleGameService;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.common.WaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stubs.GooglePlayServices;
import stubs.WaServer;
import stubs.WaUserApi;

/**
 * The Google account jobs through UnityAndroid: switch to a Google account, bind / list / unbind it,
 * Play Games sign-in with the achievements screen and unlocks; then the achievement error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest {

    /**
     * Google id of this test's account. It is also used in the email and display name passed to
     * signIn, and later to look up the WA user and the bound accounts.
     */
    private String personId;

    @Before
    public void signInDevice() {
        // A Google account of its own for each test: the WA server stand-in keeps its users for the whole run.
        personId = "1048576" + System.nanoTime();
        GooglePlayServices.signIn("p" + personId + "@gmail.com", personId, "Player " + personId);
        // The player allows GET_ACCOUNTS when the Google login asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void switchAccountToGoogleLogsInWithTheGoogleAccount() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        game.switchAccount("GOOGLE");
        String login = await("login_success");
        assertEquals("GOOGLE", field(login, "sdkLoginType"));
        assertNotNull("a WA user for the Google account", WaUserApi.userIdOf("GOOGLE", personId));

        // The same Google user again, while the WA server fails: its saved WA login stays.
        SharedPreferences prefs = game.getSharedPreferences("wa_sdk_login_config", 0);
        String waUserId = prefs.getString("wa_sdk_login_wa_sdk_user_id", null);
        WaServer.start().setFailing(true);
        try {
            Result again = new Result();
            // Logs in with Google again directly, not through the game, so the test can read the
            // answer code.
            WAUserProxy.login(game, "GOOGLE", again, null);
            assertNotEquals(200, again.await());
        } finally {
            // In finally, so the server works again for later tests even when the assertion above
            // fails.
            WaServer.start().setFailing(false);
        }
        // A login that failed at the WA server must not overwrite the WA user already saved.
        assertEquals(waUserId, prefs.getString("wa_sdk_login_wa_sdk_user_id", null));
    }

    @Test
    public void bindListAndUnbindGoogleAccountAndRefuseAnAccountOfAnotherUser() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        // Bind under the guest user: the tips code 1905044 is sent, then the bound-account list
        // with the Google account in it.
        game.bindingAccount("GOOGLE", "GOOGLE");
        assertEquals("1905044", field(await("facebookTIPS"), "tips"));
        String bound = await("queryBoundAccount");
        assertTrue(bound, hasAccount(bound, "GOOGLE", personId));

        clear();
        // Unbinds by platform and Google id; the list sent next must no longer hold the account.
        game.unBindAccount("GOOGLE", personId);
        assertEquals("1905046", field(await("facebookTIPS"), "tips"));
        assertTrue(!hasAccount(await("queryBoundAccount"), "GOOGLE", personId));

        clear();
        // Binds the Google account to the guest user again. createNewAccount then logs in as a new
        // WA user, and that user's bind of the same Google account gets 1905045.
        game.bindingAccount("GOOGLE", "GOOGLE");
        assertEquals("1905044", field(await("facebookTIPS"), "tips"));
        clear();
        game.createNewAccount();
        await("login_success");
        clear();
        game.bindingAccount("GOOGLE", "GOOGLE");
        assertEquals("bound to the first user: refused", "1905045", field(await("facebookTIPS"), "tips"));
    }

    @Test
    public void unlockAchievementSignsInShowsAchievementsAndUnlocksEach() {
        GooglePlayServices.defineAchievement("ach_first_win", "First win", 0, false);
        GooglePlayServices.defineAchievement("ach_secret_base", "Secret base", 0, true);
        UnityAndroid game = UnityHarness.loginAsGuest();
        HashMap<String, String> ids = new HashMap<>();
        ids.put("0", "ach_first_win");
        ids.put("1", "ach_secret_base");
        // Achievement ids are passed as a map with string indexes "0", "1" and so on. One call
        // signs in to Play Games, opens the achievements screen and unlocks each id.
        game.unlockAchievement(ids);
        WaTestSupport.await("condition", () -> GooglePlayServices.stateOf("ach_first_win") == Achievement.STATE_UNLOCKED
                && GooglePlayServices.stateOf("ach_secret_base") == Achievement.STATE_UNLOCKED);
        // The achievements screen was started for a result with the Play Games view-achievements
        // action.
        Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.getAction());
    }

    @Test
    public void achievementCallsAnswerTheGoogleStatusAsWaCodes() {
        GooglePlayServices.defineAchievement("ach_win", "Win", 0, false);
        GooglePlayServices.defineAchievement("ach_battles", "Battles", 10, true);
        UnityAndroid game = UnityHarness.loginAsGuest();
        Result signIn = new Result();
        WASocialProxy.signInGame(game, "GOOGLE", signIn);
        // The achievement calls below need a Play Games sign-in, which answers 200.
        assertEquals(200, signIn.await());

        Result r = new Result();
        WASocialProxy.unlockAchievement("GOOGLE", "ach_unknown", r);
        assertEquals("unknown achievement", -602, r.await());
        // Each call gets a new Result, since await returns the first code a Result kept.
        WASocialProxy.unlockAchievement("GOOGLE", "ach_battles", r = new Result());
        // ach_battles was defined with 10 steps, so it can only be unlocked by steps, and unlock
        // answers -604.
        assertEquals("incremental cannot be unlocked", -604, r.await());
        WASocialProxy.increaseAchievement("GOOGLE", "ach_win", 1, r = new Result());
        assertEquals("not incremental", -601, r.await());
        WASocialProxy.revealAchievement("GOOGLE", "ach_battles", r = new Result());
        assertEquals(200, r.await());
        WASocialProxy.setStepsAchievement("GOOGLE", "ach_battles", 4, r = new Result());
        assertEquals(200, r.await());
        WASocialProxy.increaseAchievement("GOOGLE", "ach_battles", 6, r = new Result());
        // 4 steps set, plus 6 more, gives 10 of 10. The increment unlocks the achievement, and the
        // call answers -603 for that case rather than 200.
        assertEquals("unlocked by the increment", -603, r.await());
        assertEquals(Achievement.STATE_UNLOCKED, GooglePlayServices.stateOf("ach_battles"));
        assertEquals(10, GooglePlayServices.stepsOf("ach_battles"));

        // The loaded list arrives in the result object, and each achievement's state is read from
        // it by id.
        WASocialProxy.loadAchievements("GOOGLE", true, r = new Result());
        assertEquals(200, r.await());
        Map<String, Integer> states = new HashMap<>();
        for (WAAchievement a : ((WALoadAchievementResult) r.data).getAchievements()) {
            states.put(a.getAchievementId(), a.getState());
        }
        assertEquals(Integer.valueOf(WAAchievement.STATE_UNLOCKED), states.get("ach_battles"));
        assertEquals(Integer.valueOf(WAAchievement.STATE_REVEALED), states.get("ach_win"));

        WASocialProxy.signOutGame("GOOGLE");
        // Signing out a second time must not throw. Afterwards a call that needs sign-in answers
        // -202.
        WASocialProxy.signOutGame("GOOGLE");
        WASocialProxy.unlockAchievement("GOOGLE", "ach_win", r = new Result());
        assertEquals("not signed in", -202, r.await());
    }

    @Test
    public void playGamesErrorDialogCancelledAnswersTheSignInOnce() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        // Signed out: the connect that sign-in starts fails while the dialog is up, and is dropped.
        GooglePlayServices.signIn(null, null, null);
        Result signIn = new Result();
        WASocialProxy.signInGame(game, "GOOGLE", signIn);
        // Play services missing: no resolution, so Google's error dialog shows.
        GoogleGameService.getInstance().onConnectionFailed(new ConnectionResult(1, null));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Cancelling the dialog answers the sign-in with onCancel, which Result records as 0.
        assertEquals(0, signIn.await());
        WaTestSupport.settle();
        // After the pending work has run, the sign-in still has exactly one answer: the failed
        // connect that was dropped did not answer it a second time.
        assertEquals(1, signIn.answers);
    }

    /**
     * The bound-account message lists accounts as platform_i and platformUserId_i for i below
     * count. A message without a count field makes parseInt throw, which fails the test.
     */
    private static boolean hasAccount(String message, String platform, String platformUserId) {
        int count = Integer.parseInt(field(message, "count"));
        for (int i = 0; i < count; i++) {
            if (platform.equals(field(message, "platform_" + i)) && platformUserId.equals(field(message, "platformUserId_" + i))) {
                return true;
            }
        }
        return false;
    }


    /** A callback that keeps its answer: the code, or 0 for a cancel. */
    @SuppressWarnings("rawtypes")
    static class Result implements WACallback {
        /**
         * Null until the first answer, which is what await waits for; a cancel stores 0.
         */
        volatile Integer code;
        volatile Object data;
        /**
         * Number of answers received, used to check that a flow answers only once.
         */
        volatile int answers;

        public void onSuccess(int code, String message, Object result) {
            answers++;
            data = result;
            this.code = code;
        }

        public void onError(int code, String message, Object result, Throwable throwable) {
            answers++;
            data = result;
            this.code = code;
        }

        public void onCancel() {
            answers++;
            code = 0;
        }

        int await() {
            WaTestSupport.await("condition", () -> code != null);
            return code;
        }
    }
}
