/*
 * Runs one invite request off the main thread, signs it with the SDK credentials and turns the
 * server's JSON answer into a WAResult. A code of 200 in the answer also marks the install reward
 * as claimed through InviteManager.
 */
package com.wa.sdk.wa.common;

import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * One invite call to the WA server. osign = MD5(appId + appKey + clientId + userId + platform +
 * the call's own fields in order). The answer reaches the callback on the main thread; any HTTP
 * error or exception is code 400.
 */
class InviteRequestTask implements Runnable {

    /**
     * The owner is kept so that markRewarded can write the reward flag once the call has
     * succeeded.
     */
    final InviteManager owner;
    final String path;
    final String platform;
    final Map<String, String> fields;
    /**
     * This key is not null only for install reward calls, and only then does a success write the
     * flag.
     */
    final String statusKey;
    final WACallback callback;

    InviteRequestTask(InviteManager owner, String path, String platform, Map<String, String> fields, String statusKey,
                      WACallback callback) {
        this.owner = owner;
        this.path = path;
        this.platform = platform;
        this.fields = fields;
        this.statusKey = statusKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        WASdkProperties properties = WASdkProperties.getInstance();
        WAResult result;
        try {
            StringBuilder sign = new StringBuilder().append(properties.getSdkAppId()).append(properties.getSdkAppKey())
                    .append(properties.getClientId()).append(properties.getUserId()).append(platform);
            // The TreeMap orders the sent parameters by key, but the signature takes the values in
            // the field map's own order, which is the insertion order of the LinkedHashMap that
            // InviteManager builds. For example, with app id A, key K, client C, user U, platform
            // P and eventName e, the text hashed is "AKCUPe".
            Map<String, String> params = new TreeMap<>(fields);
            for (String value : fields.values()) {
                sign.append(value);
            }
            // These common parameters are put after the copy is made, so a field with the same key
            // would be overwritten. The app key is used only inside the signature and is never
            // sent itself.
            params.put("appId", properties.getSdkAppId());
            params.put("clientId", properties.getClientId());
            params.put("os", properties.getOS());
            params.put("sdkVer", SdkVersion.version);
            params.put("userId", properties.getUserId());
            params.put("platform", platform);
            params.put("osign", WAUtil.getMD5Hex(sign.toString()));

            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.TAG,
                    properties.getSdkRequestBaseUrl() + path, params);
            // Only HTTP 200 has its body parsed, and the result code then comes from the JSON, so
            // a 200 response whose "code" is not 200 still reaches onError. A missing "code" gives
            // 0.
            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                JSONObject json = new JSONObject(httpResult.getResponseData());
                result = new WAResult(json.optInt("code"), json.optString("msg"));
            } else {
                result = new WAResult(400, "Http request error: " + httpResult.getResponseCode() + "--"
                        + httpResult.getResponseData());
            }
        } catch (Exception e) {
            LogUtil.e(WAConstants.TAG, "WAInvite--" + path + " error: " + LogUtil.getStackTrace(e));
            result = new WAResult(400, e.toString());
        }
        // The flag is written on this worker thread before the callback is posted, so by the time
        // onSuccess runs the reward already reads as claimed.
        if (200 == result.getCode()) {
            owner.markRewarded(statusKey);
        }
        final WAResult answer = result;
        // The answer is posted to the main looper, so the callback runs on the UI thread whichever
        // executor thread ran the request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null == callback) {
                    return;
                }
                if (200 == answer.getCode()) {
                    callback.onSuccess(200, answer.getMessage(), answer);
                } else {
                    callback.onError(answer.getCode(), answer.getMessage(), answer, null);
                }
            }
        });
    }
}
