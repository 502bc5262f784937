/*
 * Singleton that drives Google sign-in through a GoogleApiClient with the Plus API, then hands the
 * Google identity to the WA user component. login stores the activity, callback and forceLogin
 * flag and asks for GET_ACCOUNTS. Once it is granted, connectAndFetchAccount connects the client.
 * On failure, onConnectionFailed starts a resolution or an error dialog, and the activity result,
 * routed through handleActivityResult to the pick or error callback, re-enters
 * connectAndFetchAccount until a connected client hands the account to FetchTokenTask. The fields
 * client, pendingCallback, activity, resolving, forceLogin and googleUser are shared package-wide
 * with those helper classes. initialize must run before a non-forced login, because prefs is only
 * set there.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAUser;

public class GoogleLoginManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private static GoogleLoginManager instance;

    /**
     * Request codes come from the shared callback manager's offsets, so results delivered to the
     * host activity can be routed back through handleActivityResult.
     */
    private static final int pickAccountRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginPickAccount.toRequestCode();
    private static final int errorRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode();

    private final WACallbackManager callbackManager = WACallbackManager.Factory.create();
    public GoogleApiClient                  client  = null;
    WACallback                              pendingCallback = null;
    Activity                                activity = null;
    /**
     * Stays true while a resolution activity or error dialog is showing; onConnectionFailed
     * ignores further failures until a result, cancel or dismiss clears it.
     */
    boolean                                 resolving = false;
    private boolean                         initialized = false;
    WASharedPrefHelper                      prefs;

    /**
     * When true, the login ends after the Google step without calling the WA user component.
     */
    boolean                                 forceLogin      = false;
    WAUser                                  googleUser      = null;
    private WAIUser                         userComponent;

    private GoogleLoginManager()
    {
        // The pick and error callbacks are registered once here; because the class is a singleton,
        // they stay registered for the life of the process.
        registerCallback(callbackManager,pickAccountRequestCode,new AccountPickCallback(this));
        registerCallback(callbackManager,errorRequestCode,new LoginErrorCallback(this));
    }

    public static GoogleLoginManager getInstance()
    {
        // Locking on the class makes sure the lazy creation happens at most once, even if several
        // threads make the first call at the same time.
        synchronized (GoogleLoginManager.class)
        {
            if (instance == null)
            {
                instance = new GoogleLoginManager();
            }
        }
        return instance;
    }

    public void initialize(Context context)
    {
        if(!initialized)
        {
            // prefs is built from the application context rather than the passed context.
            prefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
            // The WA user component may be absent; loginWithWa then reports error 400 instead of
            // logging in.
            userComponent = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
            if(userComponent != null)
            {
                userComponent.initialize(context);
            }
            initialized = true;
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        LogUtil.d(GgLogTag.TAG, "WAGGLogin--on service connected");
        connectAndFetchAccount();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        // A suspended connection is simply reconnected; onConnected then resumes the flow.
        if (client != null)
        {
            client.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        LogUtil.e(GgLogTag.TAG, "WAGGLogin--on service connect failed");
        // Skipped while resolving, so repeated failures during one resolution do not start a
        // second one.
        if (!resolving)
        {
            if (connectionResult.hasResolution())
            {
                try
                {
                    resolving = true;
                    // Sign-in-required and invalid-account errors go through the account-pick
                    // callback, and other resolvable errors go through the error callback; both
                    // resume the same flow on RESULT_OK.
                    if(ConnectionResult.SIGN_IN_REQUIRED == connectionResult.getErrorCode()
                            || ConnectionResult.INVALID_ACCOUNT == connectionResult.getErrorCode())
                    {
                        connectionResult.startResolutionForResult(activity, pickAccountRequestCode);
                    }
                    else
                    {
                        connectionResult.startResolutionForResult(activity, errorRequestCode);
                    }
                }
                catch (IntentSender.SendIntentException e)
                {
                    if(client != null)
                        client.connect();
                }
            }
            else
            {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, connectionResult.getErrorCode(),
                        errorRequestCode);

                // Without a dialog, the user has no way to recover, so the login fails with 400.
                if (dialog == null)
                {
                    if (pendingCallback != null)
                        pendingCallback.onError(400, "Connection failed with no resolution", null, null);
                }
                else
                {
                    dialog.setOnCancelListener(new DialogCancelListener(this));
                    dialog.setOnDismissListener(new DialogDismissListener(this));
                    dialog.show();

                    // The dismiss and cancel listeners set on the dialog clear this flag again.
                    resolving = true;
                }
            }
        }
    }

    public void login(Activity activity,boolean forceLogin,WACallback callback)
    {
        this.forceLogin = forceLogin;
        this.activity = activity;
        this.pendingCallback = callback;
        // Reset so that a resolving flag left over from an earlier login does not block
        // onConnectionFailed.
        this.resolving = false;
        WACommonProxy.checkSelfPermission(activity,"android.permission.GET_ACCOUNTS",new AccountPermissionCallback(this,callback));
    }

    public void logout()
    {
        googleUser = null;
        // If initialize was never called, prefs is null and logout only clears googleUser.
        if(prefs != null)
        {
            if (client != null && client.isConnected())
            {
                Plus.AccountApi.clearDefaultAccount(client);
                client.disconnect();
            }
            pendingCallback = null;
            forceLogin = false;

            String platform = prefs.getString("wa_sdk_login_platform", "");
            // The WA session is logged out only when the saved login platform is Google.
            if ("GOOGLE".equals(platform))
            {
                logoutWa();
            }
        }
    }

    public boolean handleActivityResult(int requestCode,int resultCode,final Intent data)
    {
        // Delegates to the callback manager, which holds the pick and error callbacks registered
        // in the constructor.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getAccountInfo(WACallback callback)
    {
        if(callback != null)
        {
            if(googleUser == null)
            {
                callback.onError(400, "Not login by google account", null, null);
            }
            else
            {
                callback.onSuccess(200, "Get google account info success", googleUser);
            }
        }
    }

    private void registerCallback(WACallbackManager callbackManager, int requestCode,  final WACallbackManagerImpl.Callback callback)
    {
        // Registration relies on the concrete implementation; any other manager type fails fast
        // with IllegalStateException.
        if(callbackManager instanceof  WACallbackManagerImpl)
        {
            ((WACallbackManagerImpl) callbackManager).registerCallback(requestCode, callback);
        }
        else
        {
            throw new IllegalStateException("Unexpected CallbackManager, please use the provided Factory.");
        }
    }

    final void connectAndFetchAccount()
    {
        // The client is built once, from the activity of the first call that reaches here, and
        // then reused by every later login.
        if (client == null)
        {
            client = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
        }

        // There are three cases. If the client is connected, the token is fetched with its account
        // name. If it is idle, connect is called and its callbacks re-enter here. If a connect is
        // already in progress, the call reports error 400.
        if (client.isConnected())
        {
            String email = Plus.AccountApi.getAccountName(client);
            new FetchTokenTask(this).execute(email);
        }
        else if(!client.isConnecting())
        {
            client.connect();
        }
        else if(pendingCallback != null)
        {
            pendingCallback.onError(400, "Login failed with unknown error.", null, null);
        }
    }

    final void loginWithWa(String waUserId, String waToken, String platform, String platformUserId, String platformToken, WACallback callback)
    {
        if(userComponent == null)
        {
            if(callback != null)
            {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
        }
        else
        {
            // The last argument, extras, is passed as null.
            userComponent.loginWA(waUserId, waToken, platform, platformUserId, platformToken, callback,null);
        }
    }

    private void logoutWa()
    {
        if(userComponent != null)
        {
            userComponent.logout();
        }
    }
}
