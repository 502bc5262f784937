/*
 * A singleton that runs account binding and the bound-account calls for the current WA session. A
 * bind moves through bind, the platform's own login, requestBind and finishBind. bindSequence and
 * pendingBind make sure that only the latest bind reports, and that it reports once. queryAccounts
 * caches its list per user, and a successful bind, unbind or createAccount clears that cache.
 * Server answers arrive through BaseUserManager.postAsync on the main thread, and the request
 * fields are signed in the order listed at each call.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts bound to the logged-in WA user: bind (the platform's own login, then the WA server),
 * query, unbind and create a new WA user. Each call sends the WA user id and token of the login
 * store; without a login it answers -202. Answers reach the callbacks on the main thread.
 */
public class UserBindingManager {

    /**
     * Created lazily; getInstance is synchronized, so only one instance is made.
     */
    private static UserBindingManager instance;

    /**
     * Only one at a time; setAccountCallback replaces the previous one.
     */
    private WAAccountCallback accountCallback;
    /**
     * The last successful query, valid only for cachedUserId; it is set to null after a successful
     * bind, unbind or createAccount so the next query goes to the server.
     */
    private WAAccountResult cachedAccounts;
    private String cachedUserId;
    /** The bind in progress; a new bind or cancelBinding makes the older one's outcome stale. */
    private WABindCallback pendingBind;
    /**
     * bind and cancelBinding each raise it, and every bind keeps the value it got. Example: bind A
     * gets 1 and bind B gets 2, so A's late login answer sees 1 != 2 and is ignored.
     */
    private int bindSequence = 0;

    private UserBindingManager() {
    }

    public static synchronized UserBindingManager getInstance() {
        if (instance == null) {
            instance = new UserBindingManager();
        }
        return instance;
    }

    /** The account manager's callback: bind changes and account switches go there. */
    public void setAccountCallback(WAAccountCallback callback) {
        accountCallback = callback;
    }

    public void bind(Activity activity, final String platform, String extra, final WABindCallback callback) {
        // These rejections happen before the sequence or pendingBind change, so a bind already in
        // progress goes on.
        if (StringUtil.isEmpty(platform) || "WINGA".equals(platform) || "GUEST".equals(platform)) {
            bindError(callback, 400, "Platform can not be bound: " + platform, platform);
            return;
        }
        if (!isLogin()) {
            bindError(callback, -202, "Need login", platform);
            return;
        }
        // The platform component is created only when the properties list it as supporting USR;
        // otherwise user stays null and the call answers -102.
        WAIUser user = WASdkProperties.getInstance().isComponentSupported(platform, "USR")
                ? (WAIUser) WAComponentFactory.createComponent(platform, "USR") : null;
        if (user == null) {
            bindError(callback, -102, "Binding is not supported by platform: " + platform, platform);
            return;
        }
        // pendingBind is set before onLoginAccount and the platform login, so a cancelBinding
        // during the login finds it.
        final int sequence = ++bindSequence;
        pendingBind = callback;
        if (callback != null) {
            callback.onLoginAccount(platform);
        }
        // forceLogin: the platform answers its own account and skips the WA login.
        user.login(activity, true, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                WALoginResult account = (WALoginResult) data;
                if (sequence != bindSequence) {
                    return;
                }
                if (account == null || StringUtil.isEmpty(account.getPlatformUserId())) {
                    // No platformAndId is passed, so this result carries a null platform and user
                    // id.
                    finishBind(sequence, 400, "No " + platform + " account", null);
                    return;
                }
                if (callback != null) {
                    callback.onBindingAccount(platform, account.getPlatformUserId());
                }
                // The same sequence goes along, so a cancel or a new bind during the server
                // request drops this answer.
                requestBind(sequence, platform, account.getPlatformUserId(), account.getPlatformToken());
            }

            @Override
            public void onError(int code, String message, Object data, Throwable throwable) {
                if (sequence == bindSequence) {
                    // The platform's own error code and message end the bind.
                    finishBind(sequence, code, message, platform);
                }
            }

            @Override
            public void onCancel() {
                if (sequence == bindSequence) {
                    // cancelBinding raises the sequence again and reports onCancel to pendingBind.
                    cancelBinding();
                }
            }
        }, extra);
    }

    /**
     * Example signature: osign = MD5(appId + appKey + userId + token + platform + platformUserId),
     * where userId and token come from session().
     */
    private void requestBind(final int sequence, final String platform, final String platformUserId, String platformToken) {
        Map<String, String> params = session();
        params.put("platform", platform);
        params.put("platformUserId", platformUserId);
        params.put("platformToken", platformToken == null ? "" : platformToken);
        BaseUserManager.postAsync("/v1/user/bind.do", params, new BaseUserManager.Answer() {
            @Override
            public void onAnswer(int code, String message, JSONObject body, Throwable error) {
                if (200 == code) {
                    // The cache is cleared on any successful answer, even a stale one; finishBind
                    // decides whether anyone is told.
                    cachedAccounts = null;
                }
                finishBind(sequence, code, message, platform, platformUserId);
            }
        }, "userId", "token", "platform", "platformUserId");
    }

    /**
     * Reports only for the current sequence while pendingBind is still set, and clears pendingBind
     * first, so a second outcome for the same bind is dropped. platformAndId holds 0, 1 or 2
     * values: platform, then user id.
     */
    private void finishBind(int sequence, int code, String message, String... platformAndId) {
        if (sequence != bindSequence || pendingBind == null) {
            return;
        }
        WABindCallback callback = pendingBind;
        pendingBind = null;
        WABindResult result = new WABindResult(code, message);
        result.setPlatform(platformAndId.length > 0 ? platformAndId[0] : null);
        result.setPlatformUserId(platformAndId.length > 1 ? platformAndId[1] : null);
        if (200 == code) {
            callback.onSuccess(code, message, result);
        } else {
            callback.onError(code, message, result, null);
        }
    }

    /**
     * This does not touch pendingBind or bindSequence.
     */
    private void bindError(WABindCallback callback, int code, String message, String platform) {
        if (callback != null) {
            WABindResult result = new WABindResult(code, message);
            result.setPlatform(platform);
            callback.onError(code, message, result, null);
        }
    }

    /** Drops the bind in progress and reports it cancelled (once). */
    public void cancelBinding() {
        // Raising the sequence first makes every answer still in flight stale. A second cancel
        // finds pendingBind null and reports nothing.
        bindSequence++;
        WABindCallback callback = pendingBind;
        pendingBind = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Accounts bound to the WA user; guest accounts come as platform WINGA with the client id.
     * Without refresh a earlier answer for the same user is reused.
     */
    public void queryAccounts(boolean refresh, final WACallback callback) {
        if (!isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Need login", new WAAccountResult(-202, "Need login"), null);
            }
            return;
        }
        final String userId = WASdkProperties.getInstance().getUserId();
        // The cache is reused only for the user it was stored for; refresh always goes to the
        // server. userId is non-empty here because isLogin checked it.
        if (!refresh && cachedAccounts != null && userId.equals(cachedUserId)) {
            if (callback != null) {
                callback.onSuccess(200, cachedAccounts.getMessage(), cachedAccounts);
            }
            return;
        }
        BaseUserManager.postAsync("/v1/user/bound_accounts.do", session(), new BaseUserManager.Answer() {
            @Override
            public void onAnswer(int code, String message, JSONObject body, Throwable error) {
                WAAccountResult result = new WAAccountResult(code, message);
                if (200 == code) {
                    // A 200 from postAsync always comes with a non-null body. A missing "accounts"
                    // array gives an empty list.
                    JSONArray accounts = body.optJSONArray("accounts");
                    for (int i = 0; accounts != null && i < accounts.length(); i++) {
                        JSONObject account = accounts.optJSONObject(i);
                        result.addAccount(new WAAccount(account.optString("platform"), account.optString("platformUserId")));
                    }
                    cachedAccounts = result;
                    // userId was taken when the call was made, so the cache is keyed to the user
                    // who asked.
                    cachedUserId = userId;
                    if (callback != null) {
                        callback.onSuccess(code, message, result);
                    }
                } else if (callback != null) {
                    callback.onError(code, message, result, error);
                }
            }
        }, "userId", "token");
    }

    public void unbind(String platform, String platformUserId, final WACallback callback) {
        if (!isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Need login", new WAResult(-202, "Need login"), null);
            }
            return;
        }
        Map<String, String> params = session();
        // A null platform or user id is sent, and signed, as an empty string.
        params.put("platform", platform == null ? "" : platform);
        params.put("platformUserId", platformUserId == null ? "" : platformUserId);
        BaseUserManager.postAsync("/v1/user/unbind.do", params, new BaseUserManager.Answer() {
            @Override
            public void onAnswer(int code, String message, JSONObject body, Throwable error) {
                WAResult result = new WAResult(code, message);
                if (200 == code) {
                    cachedAccounts = null;
                    if (callback != null) {
                        callback.onSuccess(code, message, result);
                    }
                } else if (callback != null) {
                    callback.onError(code, message, result, error);
                }
            }
        }, "userId", "token", "platform", "platformUserId");
    }

    /**
     * A new WA user that takes over this device's guest account; it becomes the current session.
     */
    public void createAccount(final WACallback callback) {
        if (!isLogin()) {
            if (callback != null) {
                // Unlike the other calls, this -202 carries no result object.
                callback.onError(-202, "Need login", null, null);
            }
            return;
        }
        BaseUserManager.postAsync("/v1/user/create_account.do", session(), new BaseUserManager.Answer() {
            @Override
            public void onAnswer(int code, String message, JSONObject body, Throwable error) {
                WALoginResult result = new WALoginResult();
                result.setCode(code);
                result.setMessage(message);
                if (200 == code) {
                    result.setUserId(body.optString("userId"));
                    result.setToken(body.optString("token"));
                    result.setPlatform(body.optString("platform"));
                    result.setPlatformUserId(body.optString("platformUserId"));
                    cachedAccounts = null;
                    // The new user and token become the session through saveLogin; the old user's
                    // cached accounts are dropped just before.
                    UserManager.getInstance().saveLogin(result);
                    if (callback != null) {
                        callback.onSuccess(code, message, result);
                    }
                } else if (callback != null) {
                    callback.onError(code, message, result, error);
                }
            }
        }, "userId", "token");
    }

    public void reportBindResult(boolean bounded, WABindResult result) {
        // Without an account callback set, the report is dropped.
        if (accountCallback != null) {
            accountCallback.onBoundAccountChanged(bounded, result);
        }
    }

    /** A switch or a new account made in the account manager. */
    public void reportLoginAccountChanged(WALoginResult result) {
        if (accountCallback != null) {
            accountCallback.onLoginAccountChanged(result);
        }
    }

    private boolean isLogin() {
        return UserManager.getInstance().isLogin();
    }

    /**
     * The user id comes from WASdkProperties and the token from the login store; isLogin requires
     * the id to match the store.
     */
    private Map<String, String> session() {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", WASdkProperties.getInstance().getUserId());
        params.put("token", UserManager.getInstance().loginValue(BaseUserManager.KEY_TOKEN));
        return params;
    }
}
