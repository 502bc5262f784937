package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The WA session: login store (wa_sdk_login_config) and the WA server's user calls. Every call
 * posts appId, clientId, os, sdkVer and its own fields; osign = MD5(appId + appKey + the signed
 * fields in order). Answers are JSON {code, msg, ...}; an HTTP error or a failure is code 400.
 */
public abstract class BaseUserManager {

    static final String KEY_PLATFORM = "wa_sdk_login_platform";
    static final String KEY_PLATFORM_USER_ID = "wa_sdk_login_platform_user_id";
    static final String KEY_USER_ID = "wa_sdk_login_wa_sdk_user_id";
    static final String KEY_TOKEN = "wa_sdk_login_wa_token";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected WASharedPrefHelper prefHelper;
    protected boolean initialized = false;
    protected WACallback callbackWrapper;
    private Context appContext;

    /** Receives one server answer on the main thread; body is null when the call failed. */
    interface Answer {
        void onAnswer(int code, String message, JSONObject body, Throwable error);
    }

    /**
     * Binds the login store of the context's application (again when the application changed).
     */
    public void attachContext(Context context) {
        Context application = context.getApplicationContext();
        if (!initialized || application != appContext) {
            appContext = application;
            prefHelper = WASharedPrefHelper.newInstance(application, "wa_sdk_login_config");
            initialized = true;
        }
    }

    /**
     * Logs in to the WA server with a platform account (GUEST: this client id). The cached WA user
     * id and token are sent along; the server answers the WA user of that platform account.
     */
    void requestLogin(String waUserId, String waToken, final String platform, String platformUserId,
                      final String platformToken, WACallback callback, String extInfo) {
        final WACallback target = new LoginCallbackWrapper(callback);
        if (StringUtil.isEmpty(platform)) {
            target.onError(400, "Platform is null", null, null);
            return;
        }
        if ("GUEST".equals(platform) && StringUtil.isEmpty(platformUserId)) {
            platformUserId = UserManager.getInstance().clientId();
        }
        Map<String, String> params = new TreeMap<>();
        params.put("userId", waUserId == null ? "" : waUserId);
        params.put("token", waToken == null ? "" : waToken);
        params.put("platform", platform);
        params.put("platformUserId", platformUserId == null ? "" : platformUserId);
        params.put("platformToken", platformToken == null ? "" : platformToken);
        params.put("extInfo", extInfo == null ? "" : extInfo);
        postAsync("/v1/user/login.do", params, new Answer() {
            @Override
            public void onAnswer(int code, String message, JSONObject body, Throwable error) {
                WALoginResult result = new WALoginResult();
                result.setCode(code);
                result.setMessage(message);
                result.setPlatform(platform);
                result.setPlatformToken(platformToken);
                if (body != null) {
                    result.setPlatformUserId(body.optString("platformUserId"));
                }
                if (200 == code && body != null) {
                    result.setUserId(body.optString("userId"));
                    result.setToken(body.optString("token"));
                    saveLogin(result);
                    target.onSuccess(code, message, result);
                } else {
                    LogUtil.e(WAConstants.TAG, "WASdkUser--login failed: " + code + " " + message);
                    target.onError(code, message, result, error);
                }
            }
        }, "clientId", "platform", "platformUserId", "platformToken");
    }

    /** Makes the result the current WA session (login store and WASdkProperties). */
    void saveLogin(WALoginResult result) {
        if (prefHelper != null) {
            prefHelper.saveString(KEY_PLATFORM, result.getPlatform());
            prefHelper.saveString(KEY_PLATFORM_USER_ID, result.getPlatformUserId());
            prefHelper.saveString(KEY_USER_ID, result.getUserId());
            prefHelper.saveString(KEY_TOKEN, result.getToken());
        }
        WASdkProperties.getInstance().setUserId(result.getUserId());
    }

    String loginValue(String key) {
        return prefHelper == null ? "" : prefHelper.getString(key, "");
    }

    /** This install's client id, as the account manager compares it. */
    String clientId() {
        return appContext != null ? WACoreProxy.getClientId(appContext) : WASdkProperties.getInstance().getClientId();
    }

    /** A WA session is on: the logged-in user (not logged out since) with its token in the store. */
    boolean isLogin() {
        String userId = WASdkProperties.getInstance().getUserId();
        return !StringUtil.isEmpty(userId) && userId.equals(loginValue(KEY_USER_ID))
                && !StringUtil.isEmpty(loginValue(KEY_TOKEN));
    }

    /** Blocking call; the answer's JSON body (HTTP errors become code 400). */
    static JSONObject post(String path, Map<String, String> params, String... signed) throws Exception {
        WASdkProperties properties = WASdkProperties.getInstance();
        params.put("appId", properties.getSdkAppId());
        params.put("clientId", UserManager.getInstance().clientId());
        params.put("os", properties.getOS());
        params.put("sdkVer", SdkVersion.version);
        StringBuilder sign = new StringBuilder(properties.getSdkAppId()).append(properties.getSdkAppKey());
        for (String key : signed) {
            sign.append(params.get(key));
        }
        params.put("osign", WAUtil.getMD5Hex(sign.toString()));
        HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.TAG,
                properties.getSdkRequestBaseUrl() + path, params);
        if (HttpURLConnection.HTTP_OK != httpResult.getResponseCode()) {
            return new JSONObject().put("code", 400)
                    .put("msg", "Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseData());
        }
        return new JSONObject(httpResult.getResponseData());
    }

    /** Runs post off the main thread and hands the answer to the main thread. */
    static void postAsync(final String path, final Map<String, String> params, final Answer answer, final String... signed) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                JSONObject body = null;
                Throwable error = null;
                try {
                    body = post(path, params, signed);
                } catch (Exception e) {
                    LogUtil.e(WAConstants.TAG, "WASdkUser--" + path + " error: " + LogUtil.getStackTrace(e));
                    error = e;
                }
                final JSONObject finalBody = body;
                final Throwable finalError = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalBody == null) {
                            answer.onAnswer(400, String.valueOf(finalError), null, finalError);
                        } else {
                            answer.onAnswer(finalBody.optInt("code", 400), finalBody.optString("msg"), finalBody, null);
                        }
                    }
                });
            }
        });
    }
}
