package com.wa.sdk.gg.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.GgSdkVersion;
import com.wa.sdk.gg.user.GoogleLoginManager;

/**
 * GooglePlay core
 */
public class WAGGCore extends WAICore {

    /**
     * Initialize
     */
    @Override
    public void initialize(Activity activity) {

        // Initialize version
        GgSdkVersion.version = "3.5.2_GG3.5.2.1";
        // TAG still holds the class-load version, so it must be rebuilt after the version changes.
        // Reversing these two lines would keep the old tag.
        GgLogTag.TAG = "WA_SDK_" + GgSdkVersion.version;
        GoogleLoginManager.getInstance().initialize(activity);
    }

    /**
     * Does nothing for this module.
     *
     * @param enable
     */
    @Override
    public void setDebugMode(boolean enable) {

    }

    /**
     * Get google play advertising id
     *
     * @param context
     * @return the advertising id, or an empty string on error
     */
    @Override
    public String getGGAdvertisingId(Context context) {
        String advertisingId = "";
        // Any failure, including a call on the main thread, leaves the empty string in place.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo.getId();
        } catch (Exception e) {
            LogUtil.e(GgLogTag.TAG, "WAGGTool--Get ads id error: " + LogUtil.getStackTrace(e));
        }
        return advertisingId;
    }

}
