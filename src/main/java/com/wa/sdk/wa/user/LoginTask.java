/*
 * Runs as an AsyncTask. doInBackground makes the blocking post and builds a LoginResult, and
 * onPostExecute runs on the main thread, where it stores the platforms and tells the callback. The
 * manager's account list changes only on code 200.
 */
package com.wa.sdk.wa.user;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.user.model.LoginAccount;
import com.wa.sdk.wa.user.model.LoginResult;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the login platforms the WA server offers (/v1/user/login_platforms.do, osign over
 * clientId) into the manager, then tells the callback (which may be null).
 */
class LoginTask extends AsyncTask<String, Void, LoginResult> {

    private final UserManager manager;
    private final WACallback callback;

    LoginTask(UserManager manager, WACallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected LoginResult doInBackground(String... params) {
        try {
            // The map starts empty because post adds appId, clientId, os, sdkVer and osign itself;
            // clientId is the only signed field.
            JSONObject body = BaseUserManager.post("/v1/user/login_platforms.do", new TreeMap<String, String>(), "clientId");
            // A reply without "code" counts as 400.
            LoginResult result = new LoginResult(body.optInt("code", 400), body.optString("msg"));
            JSONArray platforms = body.optJSONArray("platforms");
            // A missing "platforms" array gives an empty list, so a 200 can still replace the
            // accounts with nothing. An entry that is not an object, or that has no "platform",
            // throws and turns the whole result into 400.
            for (int i = 0; platforms != null && i < platforms.length(); i++) {
                result.getAccounts().add(new LoginAccount(platforms.getJSONObject(i).getString("platform")));
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(WAConstants.TAG, "WASdkUser--login platforms error: " + LogUtil.getStackTrace(e));
            return new LoginResult(400, String.valueOf(e));
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        // On failure the earlier accounts stay as they were.
        if (200 == result.getCode()) {
            manager.updateAccounts(result.getAccounts());
            if (callback != null) {
                callback.onSuccess(200, result.getMessage(), result);
            }
        } else if (callback != null) {
            callback.onError(result.getCode(), result.getMessage(), result, null);
        }
    }
}
