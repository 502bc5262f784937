package com.wa.sdk.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the Facebook managers. The login and every dialog register on one callback manager, so
 * the USR and SOC components both hand it the module's activity results.
 */
public abstract class FbBaseManager {

    protected static final CallbackManager callbackManager = CallbackManager.Factory.create();
    private static final List<WACallback> pendingLogins = new ArrayList<>();

    protected FbBaseManager() {
    }

    /**
     * Returns true only for the request codes of the Facebook login and dialogs.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls the callback's success (with null data) only while a Facebook user is logged in with a
     * valid token. Without one it logs in through the activity, or with a null activity reports -202.
     */
    public void checkLogin(Activity activity, WACallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            callback.onSuccess(200, "Facebook user logged in", null);
        } else if (activity == null) {
            callback.onError(-202, "Not login with facebook account", null, null);
        } else {
            loginFacebook(activity, callback);
        }
    }

    /**
     * Facebook login with the read permissions; on success the current AccessToken is set. The
     * result answers every login asked for meanwhile.
     */
    protected final void loginFacebook(Activity activity, WACallback callback) {
        synchronized (pendingLogins) {
            pendingLogins.add(callback);
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.d(FbLogTag.TAG, "WAFBLogin--login success: " + loginResult.getAccessToken().getUserId());
                for (WACallback pending : takePendingLogins()) {
                    pending.onSuccess(200, "Login facebook account success", null);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d(FbLogTag.TAG, "WAFBLogin--login canceled");
                for (WACallback pending : takePendingLogins()) {
                    pending.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e(FbLogTag.TAG, "WAFBLogin--login error: " + error.getMessage());
                for (WACallback pending : takePendingLogins()) {
                    pending.onError(400, "Facebook login failed: " + error.getMessage(), null, error);
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList(WAConstants.FB_PERMISSION_PUBLIC_PROFILE, WAConstants.FB_PERMISSION_USER_FRIENDS));
    }

    private static List<WACallback> takePendingLogins() {
        synchronized (pendingLogins) {
            List<WACallback> pending = new ArrayList<>(pendingLogins);
            pendingLogins.clear();
            return pending;
        }
    }
}
