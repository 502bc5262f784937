/*
 * Drives the user module through WAUserProxy under Robolectric, after WaTestSupport.startSdk has
 * initialized the SDK, and checks guest login through the login dialog, the account manager
 * screen, binding and unbinding, and the error codes of the bind, query, unbind and new-account
 * calls. Each proxy call gets a fresh Result, whose await polls until a callback has set the code,
 * while the account manager reports to the test's one Changes instance. WaUserApi.userIdOf tells
 * which WA user a platform account belongs to, null when none, and GooglePlayServices.signIn
 * supplies a Google account. Helpers find showing dialogs, account rows by their label, resources
 * by name and the login preferences.
 */
package com.wa.sdk.wa.user;

import static com.wa.sdk.wa.common.WaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.WaTestSupport;
import com.wa.sdk.wa.user.adapter.LoginAdapter;
import com.wa.sdk.wa.user.model.LoginAccount;
import com.wa.sdk.wa.user.ui.LoginDialog;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;

import stubs.GooglePlayServices;
import stubs.WaUserApi;

/**
 * The WINGA user jobs as the game drives them (WACoreProxy.initialize, then WAUserProxy): guest login
 * through the login dialog, the account manager screen; then the bind / unbind / query rules and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class WaUserTest {

    /**
     * The activity from startSdk; every proxy call runs against it and prefs() reads its
     * preferences.
     */
    private Activity activity;
    /**
     * The guest's platform user id: the guest test finds it in wa_sdk_login_platform_user_id and
     * passes it to WaUserApi.userIdOf("GUEST", ...).
     */
    private String clientId;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty Changes; every
     * openAccountManager call in one test shares it, so a test clears a field before waiting for a
     * second report.
     */
    private final Changes changes = new Changes();

    @Before
    public void startSdk() {
        // The permission is granted on the application's shadow, so a check for GET_ACCOUNTS sees
        // it granted.
        activity = WaTestSupport.startSdk().get();
        clientId = WACoreProxy.getClientId(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void guestLoginThroughTheDialogIsSavedAndRepeatedFromTheCachedType() {
        Result login = new Result();
        WAUserProxy.loginUI(activity, true, login);
        await("login dialog", () -> loginDialog() != null);
        GridView grid = loginDialog().findViewById(id("wa_sdk_gv_login_form", "id"));
        LoginAdapter entries = (LoginAdapter) grid.getAdapter();
        Set<String> platforms = new HashSet<>();
        int guest = -1;
        for (int i = 0; i < entries.getCount(); i++) {
            platforms.add(entries.getAccount(i).getPlatform());
            guest = "GUEST".equals(entries.getAccount(i).getPlatform()) ? i : guest;
        }
        assertEquals(new HashSet<>(Arrays.asList("GUEST", "GOOGLE", "FACEBOOK")), platforms);
        grid.performItemClick(null, guest, guest);

        // 200 is the success code; Result.await keeps polling until a callback sets the code.
        assertEquals(200, login.await());
        WALoginResult result = (WALoginResult) login.data;
        assertEquals(WaUserApi.userIdOf("GUEST", clientId), result.getUserId());
        // Every key below must hold the values of this login, from the platform through the cached
        // type that the next auto login reads.
        SharedPreferences prefs = prefs();
        assertEquals("GUEST", prefs.getString("wa_sdk_login_platform", null));
        assertEquals(clientId, prefs.getString("wa_sdk_login_platform_user_id", null));
        assertEquals(result.getUserId(), prefs.getString("wa_sdk_login_wa_sdk_user_id", null));
        assertEquals(result.getToken(), prefs.getString("wa_sdk_login_wa_token", null));
        assertEquals("GUEST", prefs.getString("wa_sdk_login_cached_type", null));
        assertEquals(result.getUserId(), WASdkProperties.getInstance().getUserId());
        assertNull("the dialog closed", loginDialog());

        // After logout the cached type stays GUEST, so auto login answers at once with the same
        // user id and shows no dialog.
        WAUserProxy.logout();
        Result again = new Result();
        WAUserProxy.loginUI(activity, true, again);
        assertEquals(200, again.await());
        assertEquals(result.getUserId(), ((WALoginResult) again.data).getUserId());
        assertNull("logged in from the cached type, no dialog", loginDialog());
    }

    @Test
    public void autoLoginThatCannotUseTheCachedTypeTakesTheLoadingDialogDown() {
        // The accounts are fetched again behind the loading dialog; the server lists no TWITTER account.
        UserManager.getInstance().updateAccounts(new ArrayList<LoginAccount>());
        // commit writes synchronously, so loginUI reads TWITTER; TWITTER is not among the listed
        // platforms, so the dialog is shown instead of an automatic login.
        prefs().edit().putString("wa_sdk_login_cached_type", "TWITTER").commit();
        Result login = new Result();
        WAUserProxy.loginUI(activity, true, login);
        await("login dialog", () -> loginDialog() != null);
        assertFalse("no loading dialog over the list", loadingShown());
        loginDialog().cancel();
        // Result.onCancel sets the code to 0, which is what a cancelled dialog gives.
        assertEquals(0, login.await());

        // FACEBOOK is listed, but its user component is gone.
        SortedMap<String, WAComponent> facebook = WASdkProperties.getInstance().getCompoentsByPlatform("FACEBOOK");
        // The test relies on this being the map the SDK reads: without the USR component the
        // FACEBOOK login answers -102.
        WAComponent usr = facebook.remove("USR");
        try {
            UserManager.getInstance().updateAccounts(new ArrayList<LoginAccount>());
            prefs().edit().putString("wa_sdk_login_cached_type", "FACEBOOK").commit();
            Result again = new Result();
            WAUserProxy.loginUI(activity, true, again);
            assertEquals(-102, again.await());
            assertFalse("no loading dialog left", loadingShown());
        } finally {
            // Restored in finally because the components live in the WASdkProperties singleton and
            // later tests need FACEBOOK's user component back.
            facebook.put("USR", usr);
        }
    }

    @Test
    public void accountManagerListsBindRowsAndCreatesANewAccount() {
        // freshGuest's user owns the guest account; creating a new account below must hand that
        // guest account to a different user.
        String userId = freshGuest().getUserId();
        WAAccountActivity screen = openAccountManager();
        assertEquals(string("wa_sdk_account_manager"), text(screen, "wa_sdk_tv_account_title"));
        Set<String> rows = new HashSet<>();
        for (String platform : new String[] {"FACEBOOK", "GOOGLE"}) {
            View row = row(screen, platform);
            rows.add(platform);
            assertEquals(string("wa_sdk_account_unbound"), ((TextView) row.findViewById(id("wa_sdk_tv_item_bind_account_id", "id"))).getText().toString());
            // The bind button has the same id in every row, whatever its platform.
            assertEquals(string("wa_sdk_bind"), ((Button) row.findViewById(id("wa_sdk_btn_facebook_bind", "id"))).getText().toString());
        }
        assertEquals(2, ((ListView) screen.findViewById(id("wa_sdk_lv_account_list", "id"))).getAdapter().getCount());

        screen.findViewById(id("wa_sdk_btn_account_create", "id")).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("wa_sdk_warning_new_account"), shadowOf(confirm).getMessage().toString());
        // Confirming reports the new user through changes.onLoginAccountChanged; the screen must
        // then be finishing.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await("new account reported", () -> changes.login != null);
        assertNotEquals(userId, changes.login.getUserId());
        assertEquals("the new user took over the guest account", changes.login.getUserId(), WaUserApi.userIdOf("GUEST", clientId));
        assertEquals(changes.login.getUserId(), prefs().getString("wa_sdk_login_wa_sdk_user_id", null));
        assertEquals(changes.login.getUserId(), WASdkProperties.getInstance().getUserId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchAccountFromTheAccountManagerLogsInWithTheChosenPlatform() {
        freshGuest();
        // A newly signed-in Google account that no user owns yet, so switching to it yields the
        // user that WaUserApi then lists for it.
        String person = signInGoogle();
        WAAccountActivity screen = openAccountManager();
        screen.findViewById(id("wa_sdk_btn_account_switch", "id")).performClick();
        await("switch list", () -> screen.findViewById(id("wa_sdk_lv_change_account_list", "id")) != null);
        assertEquals(string("wa_sdk_switch_account"), text(screen, "wa_sdk_tv_account_title"));
        ListView list = screen.findViewById(id("wa_sdk_lv_change_account_list", "id"));
        LoginAdapter entries = (LoginAdapter) list.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if ("GOOGLE".equals(entries.getAccount(i).getPlatform())) {
                // The loop clicks every GOOGLE entry; the GOOGLE login result checked below shows
                // the click reached the switch.
                list.performItemClick(null, i, i);
            }
        }
        await("switch reported", () -> changes.login != null);
        assertEquals("GOOGLE", changes.login.getPlatform());
        assertEquals(WaUserApi.userIdOf("GOOGLE", person), changes.login.getUserId());
        assertEquals(changes.login.getUserId(), WASdkProperties.getInstance().getUserId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lastBoundAccountUnbindsAfterAWarningOnlyWhileTheGuestKeepsTheUser() {
        String userId = freshGuest().getUserId();
        String person = signInGoogle();
        WAAccountActivity screen = openAccountManager();
        Button google = row(screen, "GOOGLE").findViewById(id("wa_sdk_btn_facebook_bind", "id"));
        google.performClick();
        await("bind reported", () -> changes.bind != null);
        // changes.bounded is true after a bind report and false after an unbind report.
        assertTrue(changes.bounded);
        assertEquals(200, changes.bind.getCode());
        // The Google account now belongs to the guest user made by freshGuest.
        assertEquals(userId, WaUserApi.userIdOf("GOOGLE", person));
        assertEquals(string("wa_sdk_unbind"), google.getText().toString());

        // Cleared so the next await waits for the unbind's report instead of seeing the bind's.
        changes.bind = null;
        google.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Google is the only bound platform here, so unbinding it first asks for confirmation.
        assertEquals(string("wa_sdk_warning_last_account"), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("unbind reported", () -> changes.bind != null);
        assertFalse(changes.bounded);
        assertNull(WaUserApi.userIdOf("GOOGLE", person));
        assertEquals(string("wa_sdk_bind"), google.getText().toString());
        screen.finish();

        // A user made by a Google login has no guest account here: its only account stays.
        Result login = new Result();
        // The Google account is unbound now, so this login makes a new user that owns only that
        // Google account.
        WAUserProxy.login(activity, "GOOGLE", login, null);
        assertEquals(200, login.await());
        assertNotEquals(userId, WaUserApi.userIdOf("GOOGLE", person));
        screen = openAccountManager();
        View row = row(screen, "GOOGLE");
        // The row's id text leaves the unbound string only once the bound account has been shown.
        await("bound id shown", () -> !string("wa_sdk_account_unbound").equals(((TextView) row.findViewById(id("wa_sdk_tv_item_bind_account_id", "id"))).getText().toString()));
        row.findViewById(id("wa_sdk_btn_facebook_bind", "id")).performClick();
        // This user has no guest account, so its last account is refused outright instead of
        // warned about.
        assertEquals(string("wa_sdk_error_not_allow_unbind"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bindQueryUnbindAndCreateAnswerTheirErrorCodes() {
        // Without a login the query, create and bind calls all answer -202.
        WAUserProxy.logout();
        Result r;
        WAUserProxy.queryBoundAccount(r = new Result());
        assertEquals("not logged in", -202, r.await());
        WAUserProxy.createNewAccount(r = new Result());
        assertEquals(-202, r.await());
        WAUserProxy.bindingAccount(activity, "", "GOOGLE", r = new Result());
        assertEquals(-202, r.await());

        freshGuest();
        // WINGA is the WA platform itself and answers 400; an unbind of an account this user never
        // bound answers 4016.
        WAUserProxy.bindingAccount(activity, "", "WINGA", r = new Result());
        assertEquals("the WA account itself is not bindable", 400, r.await());
        WAUserProxy.unBindAccount("GOOGLE", "someone", r = new Result());
        assertEquals("not bound to this user", 4016, r.await());

        String person = signInGoogle();
        WAUserProxy.bindingAccount(activity, "", "GOOGLE", r = new Result());
        assertEquals(200, r.await());
        assertEquals(person, ((WABindResult) r.data).getPlatformUserId());
        WAUserProxy.queryBoundAccount(r = new Result());
        assertEquals(200, r.await());
        // Creating a new account moves the guest to a new user, leaving the Google account with
        // the first user, hence 4018 below.
        WAUserProxy.createNewAccount(r = new Result());
        assertEquals(200, r.await());
        // The Google account belongs to the first user now: the account manager refuses it.
        WAAccountActivity screen = openAccountManager();
        row(screen, "GOOGLE").findViewById(id("wa_sdk_btn_facebook_bind", "id")).performClick();
        await("bind reported", () -> changes.bind != null);
        assertEquals(4018, changes.bind.getCode());
        assertEquals(string("wa_sdk_account_bound_other_user"), ShadowToast.getTextOfLatestToast());

        // commit writes the token synchronously, so the query sends it and the server side answers
        // 4014.
        prefs().edit().putString("wa_sdk_login_wa_token", "stale0token").commit();
        WAUserProxy.queryBoundAccount(r = new Result());
        assertEquals("wrong token", 4014, r.await());
    }

    /** A WA user of its own: guest login, then a new account that takes over the guest account. */
    private WALoginResult freshGuest() {
        // A fresh Result per call, since await returns at once once a Result's code is set.
        Result r = new Result();
        WAUserProxy.login(activity, "WINGA", r, null);
        assertEquals(200, r.await());
        WAUserProxy.createNewAccount(r = new Result());
        assertEquals(200, r.await());
        return (WALoginResult) r.data;
    }

    private static String signInGoogle() {
        // A fixed prefix plus System.nanoTime, so no two calls in one run give the same Google
        // account id.
        String person = "2097152" + System.nanoTime();
        GooglePlayServices.signIn("u" + person + "@gmail.com", person, "User " + person);
        return person;
    }

    /**
     * Starts the account manager with changes as its callback and returns the screen once its two
     * bind rows exist and the first one's bind button is enabled.
     */
    private WAAccountActivity openAccountManager() {
        WAUserProxy.openAccountManager(activity, changes);
        // openAccountManager only records the intent under Robolectric; the activity is built from
        // that intent and taken through setup so its views exist.
        WAAccountActivity screen = Robolectric.buildActivity(WAAccountActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(id("wa_sdk_lv_account_list", "id"));
        await("bind rows ready", () -> list.getChildCount() == 2
                && list.getChildAt(0).findViewById(id("wa_sdk_btn_facebook_bind", "id")).isEnabled());
        return screen;
    }

    /**
     * Matches the label text exactly as "PLATFORM: " among the list's child views; a missing row
     * fails the test with AssertionError.
     */
    private static View row(Activity screen, String platform) {
        ListView list = screen.findViewById(id("wa_sdk_lv_account_list", "id"));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ((platform + ": ").equals(((TextView) row.findViewById(id("wa_sdk_tv_item_bind_account_label", "id"))).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + platform);
    }

    private static boolean loadingShown() {
        // The shown dialogs list also keeps dialogs already closed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first showing LoginDialog, or null when none is up; the null case is what the "dialog
     * closed" assertions test.
     */
    private static LoginDialog loginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginDialog && dialog.isShowing()) {
                return (LoginDialog) dialog;
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return activity.getSharedPreferences("wa_sdk_login_config", 0);
    }

    private static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(id(id, "id"))).getText().toString();
    }

    private static String string(String name) {
        // A name with no string resource gives id 0 here, and getString then throws
        // Resources.NotFoundException.
        return RuntimeEnvironment.getApplication().getString(id(name, "string"));
    }

    private static int id(String name, String type) {
        // getIdentifier gives 0 for a name it cannot find, and findViewById(0) then yields null.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Keeps the account manager's reports. */
    static class Changes implements WAAccountCallback {
        /**
         * The fields are volatile so a write made on another thread is seen by the test's polling
         * await.
         */
        volatile WALoginResult login;
        volatile WABindResult bind;
        volatile boolean bounded;

        @Override
        public void onLoginAccountChanged(WALoginResult result) {
            login = result;
        }

        @Override
        public void onBoundAccountChanged(boolean bounded, WABindResult result) {
            this.bounded = bounded;
            bind = result;
        }
    }

    /** Keeps one answer: the code (0 for a cancel) and the data. */
    @SuppressWarnings("rawtypes")
    static class Result implements WABindCallback, WACallback {
        /**
         * Null until the first answer; from then on await returns at once, so one Result serves
         * one call only.
         */
        volatile Integer code;
        volatile Object data;

        @Override
        public void onSuccess(int code, String message, Object result) {
            data = result;
            this.code = code;
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            data = result;
            this.code = code;
        }

        @Override
        public void onCancel() {
            // Leaves data as it was; only the code records the cancel.
            code = 0;
        }

        @Override
        public void onLoginAccount(String platform) {
        }

        @Override
        public void onBindingAccount(String platform, String platformUserId) {
        }

        /**
         * Waits through WaTestSupport.await until any of the three answers has set the code, then
         * returns it.
         */
        int await() {
            WaTestSupport.await("an answer", () -> code != null);
            return code;
        }
    }
}
