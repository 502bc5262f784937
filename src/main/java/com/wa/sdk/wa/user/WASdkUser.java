/*
 * Connects the WAIUser entry points to the two singletons, UserManager for login and
 * UserBindingManager for bound accounts. initialize has to run first, because it binds the login
 * store that later calls read. loginUI and openAccountManager need a live Activity. The other
 * calls only forward their arguments.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.ui.LoginDialog;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

/**
 * The WINGA USR component: guest and app-owned logins, the login dialog and the account manager.
 * Its state lives in UserManager and UserBindingManager.
 */
public class WASdkUser extends WAIUser {

    @Override
    public void initialize(Context context) {
        UserManager.getInstance().attachContext(context);
    }

    /**
     * extInfo is the caller's extra data (appSelfLogin JSON for an app-owned account).
     */
    @Override
    public void login(Activity activity, boolean async, WACallback<WALoginResult> callback, String extInfo) {
        // activity and async are not used; only the callback and extInfo reach UserManager.
        UserManager.getInstance().login(callback, extInfo);
    }

    @Override
    public void loginWA(String userId, String token, String platform, String platformUserId, String platformToken,
                        WACallback<WALoginResult> callback, String extInfo) {
        UserManager.getInstance().requestLogin(userId, token, platform, platformUserId, platformToken, callback, extInfo);
    }

    /**
     * The login dialog; with async set it logs in straight away with the platform chosen last time.
     */
    @Override
    public void loginUI(final Activity activity, final boolean async, final WACallback<WALoginResult> callback) {
        // The dialog is built on the activity's UI thread; runOnUiThread runs it at once on that
        // thread and posts it from any other thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginDialog.showLoginDialog(activity, async, callback);
            }
        });
    }

    @Override
    public void clearLoginCache() {
        UserManager.getInstance().clearCachedType();
    }

    @Override
    public void logout() {
        // Only WASdkProperties is told; the keys in the login store are not cleared here.
        WASdkProperties.getInstance().logout();
    }

    @Override
    public void bindingAccount(Activity activity, String extra, String combinedCode, WABindCallback callback) {
        // combinedCode becomes the platform code of the bind.
        UserBindingManager.getInstance().bind(activity, combinedCode, extra, callback);
    }

    @Override
    public void queryBoundAccount(boolean refresh, WACallback<WAAccountResult> callback) {
        UserBindingManager.getInstance().queryAccounts(refresh, callback);
    }

    @Override
    public void unBindAccount(String platformCode, String platformUserId, WACallback<WAResult> callback) {
        UserBindingManager.getInstance().unbind(platformCode, platformUserId, callback);
    }

    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        UserBindingManager.getInstance().createAccount(callback);
    }

    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        // The callback is set before the activity starts so that the account manager's reports
        // reach it; it replaces any earlier one.
        UserBindingManager.getInstance().setAccountCallback(callback);
        activity.startActivity(new Intent(activity, WAAccountActivity.class));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false: this component handles no activity results.
        return false;
    }
}
