/*
 * Fetches the SDK's remote configuration and keeps a copy in preferences. init stores the
 * application context and preferences helper, then starts a request through RequestParameterTask.
 * fetchParameter performs the signed POST, parses the reply into a WAParameterResult and saves it
 * when the server's code is 200. loadCachedParameter rebuilds a result from preferences and
 * returns null until init has run. saveParameter writes through prefHelper, so a successful fetch
 * needs init to have run first.
 */
package com.wa.sdk.wa.core;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineParameterManager {

    /**
     * Created lazily inside getInstance while holding the class lock.
     */
    private static OnlineParameterManager instance = null;

    private Context context;

    /**
     * A second init call skips storing the context again and only starts another request.
     */
    private boolean initialized = false;
    private WASharedPrefHelper prefHelper;

    private OnlineParameterManager() {
    }

    public static OnlineParameterManager getInstance() {

        synchronized (OnlineParameterManager.class) {
            if (null == instance) {
                instance = new OnlineParameterManager();
            }

            return instance;
        }
    }

    public void init(Context context) {

        if (initialized) {
            requestParameter(null);
        } else {
            // The application context is kept, not the passed Activity, so the singleton does not
            // hold the Activity. prefHelper is set before the first request so a save triggered by
            // it finds the helper.
            this.context = context.getApplicationContext();
            prefHelper = WASharedPrefHelper.newInstance(this.context, "wa_sdk_config");

            requestParameter(null);

            initialized = true;
        }
    }

    /**
     * Keys must match those read in loadCachedParameter. The CPS URL key is suffixed with the
     * current channel, so each channel keeps its own entry. The afad and rycad fields are returned
     * but not saved.
     */
    private void saveParameter(WAParameterResult parameter) {

        prefHelper.saveString("wa_sdk_fb_secret_key", parameter.getFbSecretKey());
        prefHelper.saveBoolean("wa_sdk_enable_extend", parameter.isEnableExtend());
        prefHelper.saveBoolean("wa_sdk_enable_patch", parameter.isEnableHotPatch());
        prefHelper.saveInt("wa_sdk_pay_order_delay", parameter.getReorderLimitTime());
        prefHelper.saveInt("wa_sdk_payment_report_time", parameter.getPaymentReportTime());
        prefHelper.saveInt("wa_sdk_track_heartbeat_time", parameter.getHeartBeatTime());
        prefHelper.saveString("wa_sdk_cps_download_url_"
                + WASdkProperties.getInstance().getChannel(), parameter.getCpsDownloadUrl());
        prefHelper.saveInt("wa_sdk_am_new_account_switch", parameter.getEnableNewAccount());
        prefHelper.saveInt("wa_sdk_am_change_account_switch", parameter.getEnableChangeAccount());
    }

    /**
     * The callback may be null, as init passes.
     */
    public void requestParameter(WACallback callback) {
        new RequestParameterTask(this, callback).execute();
    }

    public WAParameterResult fetchParameter() {

        WAParameterResult parameterResult = new WAParameterResult();

        // The signature covers appId, appKey, clientId, os, sdkVer and channel in that order;
        // appKey is signed but never sent.
        StringBuilder signStringBuilder = new StringBuilder();
        signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getOS())
                .append(SdkVersion.version)
                .append(WASdkProperties.getInstance().getChannel());

        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(signStringBuilder.toString());
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }

        LogUtil.d(WAConstants.logTag, "WASdkOnlineParameter--sign:" + osign);

        // A sorted map, so parameters are sent in key order; osign is null here if MD5 was
        // unavailable.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("sdkVer", SdkVersion.version);
        params.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        params.put("osign", osign);

        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.logTag,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/config/client.do", params);

            String responseString = httpResult.getResponseData();
            LogUtil.d(WAConstants.logTag, "WASdkOnlineParameter--response data:" + responseString);

            // On HTTP 200 the body's own code is copied into the result; only a body code of 200
            // fills the fields and saves them.
            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                JSONObject responseData = new JSONObject(responseString);

                int code = responseData.optInt("code");
                parameterResult.setCode(code);
                parameterResult.setMessage(responseData.optString("msg"));

                if (200 == code) {
                    parameterResult.setFbSecretKey(responseData.optString("fbSecretKey"));
                    parameterResult.setAfadAppKey(responseData.optString("afadAppKey"));
                    parameterResult.setAfadChannelId(responseData.optString("afadChannelId"));
                    parameterResult.setRycadChannelId(responseData.optString("rycadChannelId"));
                    // Missing keys fall back to defaults: both switches true, 3 for the reorder
                    // time, 15 for the payment report time, and 1 for both account switches.
                    parameterResult.setEnableExtend(responseData.optBoolean("enableExtend", true));
                    parameterResult.setEnableHotPatch(responseData.optBoolean("enableHotPatch", true));
                    parameterResult.setReorderLimitTime(responseData.optInt("reorderLimitTime", 3));
                    parameterResult.setPaymentReportTime(responseData.optInt("paymentReportTime", 15));
                    // The server value is multiplied by 1000: 90 becomes 90000, also for a missing
                    // key. Values above 2147483 overflow int.
                    parameterResult.setHeartBeatTime(responseData.optInt("heartbeatIntervalTime", 90)
                            * 1000);
                    parameterResult.setCpsDownloadUrl(responseData.optString("cpsDownloadUrl"));
                    parameterResult.setEnableNewAccount(responseData.optInt("enableNewAccount", 1));
                    parameterResult.setEnableChangeAccount(responseData.optInt("enableChangeAccount", 1));

                    saveParameter(parameterResult);
                }
            } else {
                // On an HTTP error the result code is forced to 400 and the body's code goes into
                // the message, as in "Http request error: 500--busy"; a body without "code" gives
                // 0.
                JSONObject responseData = new JSONObject(responseString);
                int code = responseData.optInt("code");
                String message = responseData.optString("msg");
                parameterResult.setCode(400);
                parameterResult.setMessage("Http request error: " + code + "--" + message);
            }
        } catch (IOException | JSONException e) {
            // IO and JSON failures also report 400, so callers that compare the code with 200
            // treat them as failures.
            parameterResult.setCode(400);
            parameterResult.setMessage(e.toString());

            e.printStackTrace();
        }

        return parameterResult;
    }

    /**
     * Defaults here differ from fetch defaults: the reorder and payment report times fall back to
     * 0 instead of 3 and 15. The heartbeat falls back to 90000, already in milliseconds to match
     * 90 × 1000.
     */
    public WAParameterResult loadCachedParameter() {

        if (!initialized) {
            return null;
        }

        WAParameterResult parameterResult = new WAParameterResult();
        parameterResult.setFbSecretKey(prefHelper.getString("wa_sdk_fb_secret_key", ""));
        parameterResult.setEnableExtend(prefHelper.getBoolean("wa_sdk_enable_extend", true));
        parameterResult.setEnableHotPatch(prefHelper.getBoolean("wa_sdk_enable_patch", true));
        parameterResult.setReorderLimitTime(prefHelper.getInt("wa_sdk_pay_order_delay", 0));
        parameterResult.setPaymentReportTime(prefHelper.getInt("wa_sdk_payment_report_time", 0));
        parameterResult.setHeartBeatTime(prefHelper.getInt("wa_sdk_track_heartbeat_time", 90000));
        parameterResult.setCpsDownloadUrl(prefHelper.getString("wa_sdk_cps_download_url_"
                + WASdkProperties.getInstance().getChannel(), ""));
        parameterResult.setEnableNewAccount(prefHelper.getInt("wa_sdk_am_new_account_switch", 1));
        parameterResult.setEnableChangeAccount(prefHelper.getInt("wa_sdk_am_change_account_switch", 1));

        return parameterResult;
    }
}
