/*
 * Process-wide singleton that caches login accounts keyed by platform and performs logins.
 * refreshAccounts replaces any running LoginTask with a new one, and attachContext starts a
 * refresh on first attach. login reads optional JSON extInfo to choose between guest and app-self
 * login. It reuses cached credentials only when the cached platform matches, then passes
 * everything to requestLogin in the base class.
 */
package com.wa.sdk.wa.user;

import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.user.model.LoginAccount;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseUserManager {
    private static UserManager instance = null;
    private final Map accounts = new HashMap();
    private LoginTask loginTask = null;

    /**
     * The instance is created lazily under the class lock, so concurrent first callers still get
     * the same object.
     */
    public static UserManager getInstance() {
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new UserManager();
            }
            return instance;
        }
    }

    public Collection getAccounts() {
        return this.accounts.values();
    }

    /**
     * Replaces the whole cache. A null collection leaves it untouched, and when several accounts
     * share a platform only the last one is kept.
     */
    void updateAccounts(Collection<LoginAccount> accounts) {
        if (accounts != null) {
            this.accounts.clear();
            for (LoginAccount account : accounts) {
                this.accounts.put(account.getPlatform(), account);
            }
        }
    }

    public boolean hasAccount(String platform) {
        return this.accounts.containsKey(platform);
    }

    public void clearCachedType() {
        if (prefHelper != null) {
            prefHelper.remove("wa_sdk_login_cached_type");
        }
    }

    @Override
    public void attachContext(Context context) {
        // The refresh starts before super.attachContext, so this check sees the initialized flag
        // as it was before attaching.
        if (!initialized) {
            refreshAccounts(null);
        }
        super.attachContext(context);
    }

    /**
     * Cancels any unfinished earlier task, so only the latest refresh delivers its result to its
     * callback.
     */
    public void refreshAccounts(WACallback callback) {
        if (this.loginTask != null && !this.loginTask.isCancelled()) {
            this.loginTask.cancel(true);
        }
        this.loginTask = new LoginTask(this, callback);
        this.loginTask.execute(new String[0]);
    }

    public void login(WACallback callback, String extInfo) {
        // Without initialisation, the SDK logs an error, reports 400 to the callback if there is
        // one, and never reaches requestLogin.
        if (!initialized) {
            LogUtil.e(WAConstants.TAG, "WASdkUser--Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
                return;
            }
            return;
        }
        String plafCode = "GUEST";
        String appUserId = "";
        String appToken = "";
        // Example: {"appSelfLogin":true,"appUserId":"u1","appToken":"t","extInfo":"x"} switches to
        // APPSELF and forwards only the inner extInfo "x". Invalid JSON is logged and the GUEST
        // defaults are kept.
        if (!StringUtil.isEmpty(extInfo)) {
            try {
                JSONObject objExtInfo = new JSONObject(extInfo);
                if (objExtInfo.optBoolean("appSelfLogin")) {
                    plafCode = "APPSELF";
                    appUserId = objExtInfo.optString("appUserId");
                    appToken = objExtInfo.optString("appToken");
                    extInfo = objExtInfo.optString("extInfo");
                }
            } catch (JSONException e) {
                LogUtil.e(WAConstants.TAG, "" + LogUtil.getStackTrace(e));
            }
        }
        this.callbackWrapper = new LoginCallbackWrapper(callback);
        String cachedType = prefHelper.getString("wa_sdk_login_platform", "");
        String waAccessToken = "";
        String userId = "";
        // Cached credentials are only reused when they belong to the same login platform
        if (plafCode.equals(cachedType)) {
            userId = prefHelper.getString("wa_sdk_login_wa_sdk_user_id", "");
            waAccessToken = prefHelper.getString("wa_sdk_login_wa_token", "");
        } else {
            // Credentials cached for another platform are deleted, and empty strings are sent to
            // requestLogin in their place.
            prefHelper.remove("wa_sdk_login_wa_sdk_user_id");
            prefHelper.remove("wa_sdk_login_wa_token");
        }
        requestLogin(userId, waAccessToken, plafCode, appUserId, appToken, callback, extInfo);
    }
}
