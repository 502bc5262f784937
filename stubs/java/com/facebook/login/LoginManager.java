// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: the login screen signs in the account of
// the Facebook app on the device (stubs.FbGraph) at once, or is cancelled when there is none.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;

import stubs.FbGraph;

public class LoginManager {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    private static final long TOKEN_LIFE_MS = 60L * 24 * 3600 * 1000;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * A manager not made by the Factory fails this cast with ClassCastException, where the
     * Facebook SDK throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                            data.getStringExtra("user_id"), new Date(data.getLongExtra("expires", 0)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    /**
     * permissions is ignored here; the Facebook SDK checks them and requests them on its login
     * screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String[] login = FbGraph.login();
        Intent data = null;
        if (login != null) {
            data = new Intent().putExtra("access_token", login[0]).putExtra("user_id", login[1])
                    .putExtra("expires", System.currentTimeMillis() + TOKEN_LIFE_MS);
        }
        FbGraph.finishActivity(activity, REQUEST_CODE, login == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
