/*
 * Logs a user in with Facebook and then, unless only the Facebook account is wanted, into WA
 * through the WA user component created by WAComponentFactory. Stored login prefs decide whether
 * earlier WA credentials are reused and whether logout also ends the WA session. initialize must
 * have run before logout can reach WA; login calls it itself.
 */
package com.wa.sdk.fb.user;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.FbBaseManager;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;

/**
 * Facebook login, then the WA login with the Facebook account (as GoogleLoginManager does for
 * Google). With forceLogin only the Facebook account is returned, for binding.
 */
public class FbLoginManager extends FbBaseManager {

    /**
     * Lazily created by getInstance under the class lock.
     */
    private static FbLoginManager instance = null;

    /**
     * Guards initialize so the prefs and the WA user component are set up once for the shared
     * instance.
     */
    private boolean initialized = false;
    private WASharedPrefHelper prefs;
    /**
     * Null when the WA user component cannot be created; login then fails with error 400 unless
     * forceLogin is set.
     */
    private WAIUser userComponent;

    public static FbLoginManager getInstance() {
        synchronized (FbLoginManager.class) {
            if (instance == null) {
                instance = new FbLoginManager();
            }
            return instance;
        }
    }

    private FbLoginManager() {
    }

    /**
     * Later calls do nothing, even with another context; the prefs use the application context.
     */
    public void initialize(Context context) {
        if (!initialized) {
            prefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
            userComponent = (WAIUser) WAComponentFactory.createComponent(WAConstants.CHANNEL_WA, "USR");
            if (userComponent != null) {
                userComponent.initialize(context);
            }
            initialized = true;
        }
    }

    public void login(Activity activity, final boolean forceLogin, final WACallback callback) {
        initialize(activity);
        // The prefs follow the application of the activity at hand.
        prefs = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "wa_sdk_login_config");
        // On Facebook success the current AccessToken is set, which onFacebookLogin reads; cancel
        // and error go straight to the caller without a result.
        loginFacebook(activity, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object result) {
                onFacebookLogin(forceLogin, callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                if (callback != null) {
                    callback.onError(code, message, null, throwable);
                }
            }
        });
    }

    /**
     * Logs out of Facebook, and of WA too when the WA login was made with Facebook.
     */
    public void logout() {
        // Facebook is always logged out; the WA logout follows only when initialize has run and
        // the stored login platform is Facebook.
        LoginManager.getInstance().logOut();
        if (prefs != null && WAConstants.CHANNEL_FACEBOOK.equals(prefs.getString("wa_sdk_login_platform", ""))
                && userComponent != null) {
            userComponent.logout();
        }
    }

    /**
     * Builds the Facebook part of the result from the current token; with forceLogin it returns
     * only that, so the account can be bound without a WA login.
     */
    void onFacebookLogin(boolean forceLogin, final WACallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        final WALoginResult loginResult = new WALoginResult();
        loginResult.setCode(200);
        loginResult.setMessage("Login facebook account success");
        loginResult.setPlatform(WAConstants.CHANNEL_FACEBOOK);
        loginResult.setPlatformUserId(token.getUserId());
        loginResult.setPlatformToken(token.getToken());
        if (forceLogin) {
            if (callback != null) {
                callback.onSuccess(200, loginResult.getMessage(), loginResult);
            }
            return;
        }
        if (userComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
            return;
        }
        // Stored WA credentials are reused only for the same Facebook account; otherwise removed.
        String waUserId = "";
        String waToken = "";
        // Example: with Facebook as the stored platform and 123 as the stored platform user, a
        // token for user 123 reuses the stored WA id and token, while a token for user 456 clears
        // them and loginWA gets empty strings.
        if (WAConstants.CHANNEL_FACEBOOK.equals(prefs.getString("wa_sdk_login_platform", ""))
                && token.getUserId().equals(prefs.getString("wa_sdk_login_platform_user_id", ""))) {
            waUserId = prefs.getString("wa_sdk_login_wa_sdk_user_id", "");
            waToken = prefs.getString("wa_sdk_login_wa_token", "");
        } else {
            prefs.remove("wa_sdk_login_wa_sdk_user_id");
            prefs.remove("wa_sdk_login_wa_token");
        }
        // The Facebook user id and token are sent along with whatever WA credentials survived the
        // check above.
        userComponent.loginWA(waUserId, waToken, WAConstants.CHANNEL_FACEBOOK, token.getUserId(), token.getToken(),
                new WACallback<WALoginResult>() {
                    @Override
                    public void onSuccess(int code, String message, WALoginResult result) {
                        // With no caller callback the WA result is dropped; a success without a
                        // result is turned into error 400.
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onSuccess(code, message, result);
                        } else {
                            callback.onError(400, "Unknown error", null, null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                        // The Facebook account goes back with the error, as for Google.
                        if (result != null) {
                            result.setPlatform(loginResult.getPlatform());
                            result.setPlatformUserId(loginResult.getPlatformUserId());
                            result.setPlatformToken(loginResult.getPlatformToken());
                        }
                        if (callback != null) {
                            callback.onError(code, message, result, throwable);
                        }
                    }
                }, null);
    }
}
