/*
 * Entry point of the WA SDK core. initialize sets the SDK version and log tag, then initializes
 * the helper singletons, including the logcat, online parameter, tracking, hot update, user and
 * invite managers. The campaign, online-parameter and debug methods delegate to those managers.
 * getClientId returns a client id stored in preferences, building one from device identifiers or
 * random data the first time.
 */
package com.wa.sdk.wa.core;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.InviteManager;
import com.wa.sdk.wa.hotupdate.HotUpdateManager;
import com.wa.sdk.wa.track.TrackManager;
import com.wa.sdk.wa.user.UserManager;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class WASdkCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        // Set before any manager starts, since later code reads SdkVersion.version (for example in
        // the online parameter request) and WAConstants.logTag.
        SdkVersion.version = "3.5.2_WA3.5.2.1";
        WAConstants.logTag = "WA_SDK_" + SdkVersion.version;

        ActivityHelper.getInstance().init(activity);
        WALogcat.getInstance().init(activity);

        OnlineParameterManager.getInstance().init(activity);
        TrackManager.getInstance().init(activity);
        HotUpdateManager.getInstance().init(activity);

        UserManager.getInstance().attachContext(activity);

        InviteManager.getInstance().init(activity);
    }

    @Override
    public void reportInstallCampaign(Context context) {
        CampaignManager.getInstance().report(context);
    }

    @Override
    public boolean loadOnlineParameterAndWaite() {
        // Blocks the calling thread on the network request; HTTP, IO and JSON failures report 400,
        // so only a body code of 200 returns true.
        return 200 == OnlineParameterManager.getInstance().fetchParameter().getCode();
    }

    @Override
    public void setDebugMode(boolean debug) {
        WALogcat.getInstance().setDebugMode(debug);
    }

    @Override
    public String getClientId(Context context) {
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String clientId = sharedPrefHelper.getString("wa_sdk_client_id", "");

        // Only an empty stored value triggers generation; any stored id is returned unchanged.
        if ("".equals(clientId)) {

            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                String imei = WAUtil.getDeviceId(context);
                // Preference order: a hash of android id plus IMEI, then android id alone, then
                // IMEI alone, then a random id. Android ids and IMEIs equal to the listed
                // constants, or an empty IMEI, count as unusable.
                if (androidID != null && !"9774d56d682e549c".equals(androidID)
                        && imei != null && !"".equals(imei)
                        && !"000000000000000".equals(imei)) {
                    clientId = WAUtil.getMD5Hex(androidID + imei);
                } else if (androidID != null && !"9774d56d682e549c".equals(androidID)) {
                    clientId = WAUtil.getMD5Hex(androidID);
                } else if (imei != null && !"".equals(imei)
                        && !"000000000000000".equals(imei)) {
                    clientId = WAUtil.getMD5Hex(imei);
                } else {
                    StringBuilder tmpClientId = new StringBuilder();

                    // The random fallback hashes package name, a random long and the current time.
                    // A 32-character hash loses its first character, so "#" plus 31 characters
                    // keeps the id at 32 characters.
                    String deviceId = WAUtil.getMD5Hex(context.getPackageName() + new Random().nextLong() + System.currentTimeMillis());
                    if (deviceId.length() >= 32) {
                        deviceId = deviceId.substring(1, deviceId.length());
                    }

                    tmpClientId.append("#");
                    tmpClientId.append(deviceId);

                    clientId = tmpClientId.toString();
                }

            } catch (NoSuchAlgorithmException nsae) {
                StringBuilder tmpClientId = new StringBuilder();

                // A millisecond timestamp has far fewer than 32 digits, so the trim never applies
                // and the id is "#" plus the time.
                String deviceId = String.valueOf(System.currentTimeMillis());
                if (deviceId.length() >= 32) {
                    deviceId = deviceId.substring(1, deviceId.length());
                }

                tmpClientId.append("#");
                tmpClientId.append(deviceId);

                clientId = tmpClientId.toString();
            }

            // Saved only when newly generated, so later calls return this same id.
            sharedPrefHelper.saveString("wa_sdk_client_id", clientId);
        }

        return clientId;
    }
}
