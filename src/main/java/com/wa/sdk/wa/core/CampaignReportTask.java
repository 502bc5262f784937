/*
 * Sends the first-launch install report. It adds the SDK identity fields to the caller's map and
 * builds an MD5 signature over a fixed sequence of fields. It then posts a sorted copy of the map
 * without appKey and with the signature added. On success it records a reported flag in
 * preferences; otherwise it asks CampaignManager to schedule a retry with the same map. It then
 * calls onReportFinished.
 */
package com.wa.sdk.wa.core;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class CampaignReportTask implements Runnable {

    final CampaignManager owner;
    /**
     * Changed in place by run, and this same map, with the SDK fields already added, is the one
     * handed to scheduleRetry.
     */
    final Map<String, String> params;
    final Context context;

    CampaignReportTask(CampaignManager owner, Map<String, String> params, Context context) {
        this.owner = owner;
        this.params = params;
        this.context = context;
    }

    @Override
    public void run() {
        params.put("sdkId", WASdkProperties.getInstance().getSdkId());
        params.put("sdkVer", SdkVersion.version);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());

        StringBuilder signStringBuilder = new StringBuilder();
        // The field order is part of the signature, and reordering changes the hash. A missing key
        // appends the text "null", and appKey is signed here even though it is removed from the
        // request below.
        signStringBuilder.append(params.get("sdkId"))
                .append(params.get("sdkVer"))
                .append(params.get("os"))
                .append(params.get("osVersion"))
                .append(params.get("clientId"))
                .append(params.get("appId"))
                .append(params.get("appKey"))
                .append(params.get("appVersion"))
                .append(params.get("deeplinkType"))
                .append(params.get("deeplink"))
                .append(params.get("language"))
                .append(params.get("carrier"))
                .append(params.get("wifi"))
                .append(params.get("imei"))
                .append(params.get("mac"))
                .append(params.get("idfa"))
                .append(params.get("idfv"))
                .append(params.get("adsId"))
                .append(params.get("androidId"))
                .append(params.get("deviceName"))
                .append(params.get("deviceType"))
                .append(params.get("model"));

        // cpsChannel enters the signature only when the key exists, so a report without it adds
        // nothing rather than "null".
        if (params.containsKey("cpsChannel")) {
            signStringBuilder.append(params.get("cpsChannel"));
        }

        Object extInfo = params.get("extInfo");
        // A missing extInfo adds an empty string instead of "null".
        signStringBuilder.append(null == extInfo ? "" : extInfo);

        // If MD5 is unavailable, osign stays null and is still put into the request.
        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(signStringBuilder.toString());
        } catch (NoSuchAlgorithmException nsae) {
            LogUtil.e(WAConstants.logTag, "WACampaignHelper--Campaign report/Get sign string failed: "
                    + LogUtil.getStackTrace(nsae));
        }

        LogUtil.d(WAConstants.logTag, "WACampaignHelper--Campaign report/sign:" + osign);

        // The TreeMap sends keys in sorted order and is a copy, so removing appKey below leaves
        // params intact for a retry.
        SortedMap<String, String> reqParams = new TreeMap<>();
        reqParams.putAll(params);

        // 去除AppKey字段
        reqParams.remove("appKey");

        reqParams.put("osign", osign);

        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.logTag,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/event/install/first_launch.do",
                    reqParams);

            String responseString = httpResult.getResponseData();
            LogUtil.d(WAConstants.logTag, "WACampaignHelper--Campaign report/response data:" + responseString);

            // Success needs both an HTTP 200 status and a body code of 200; any other outcome
            // schedules a retry.
            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                JSONObject responseData = new JSONObject(responseString);
                int code = responseData.optInt("code");
                String message = responseData.optString("msg");
                if (200 == code) {
                    LogUtil.i(WAConstants.logTag, "WACampaignHelper--Campaign report/success: " + message);

                    WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper
                            .newInstance(context, "wa_sdk_config");

                    // The flag goes into the "wa_sdk_config" preferences file.
                    sharedPrefHelper.saveBoolean("wa_sdk_campaign_reported", true);

                } else {
                    owner.scheduleRetry(context, params);
                }
            } else {
                // An error status still parses the body as JSON; a non-JSON body throws
                // JSONException and retries through the catch below.
                JSONObject responseData = new JSONObject(responseString);
                int code = responseData.optInt("code");
                String message = responseData.optString("msg");
                LogUtil.e(WAConstants.logTag, "WACampaignHelper--Campaign report/error code: "
                        + code + " message:" + message);

                owner.scheduleRetry(context, params);
            }

        } catch (IOException | JSONException e) {
            LogUtil.e(WAConstants.logTag, "WACampaignHelper--Campaign report/exception: " + LogUtil.getStackTrace(e));

            owner.scheduleRetry(context, params);
        }

        // Reached after success, after a scheduled retry and after a caught IOException or
        // JSONException.
        owner.onReportFinished();
    }
}
