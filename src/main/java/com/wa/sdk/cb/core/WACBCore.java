/*
 * Core component for the Chartboost channel. initialize sets the version strings, then hands the
 * Activity to the ChartboostTracker singleton, which reads the app credentials and marks tracking
 * ready. setDebugMode maps the flag to a Chartboost logging level. Client id, advertising id and
 * online-parameter loading return null or false. Deep-link, campaign and destroy calls do nothing
 * beyond an optional warning. exitGame reports an error to its callback.
 */
package com.wa.sdk.cb.core;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.wa.sdk.cb.SdkInfo;
import com.wa.sdk.cb.SdkVersion;
import com.wa.sdk.cb.track.ChartboostTracker;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAICore;

public class WACBCore extends WAICore{
    @Override
    public void initialize(Activity activity) {
        // The version must be assigned before the tag is rebuilt, because SdkInfo.tag was built
        // from the old version when it was first set and does not follow later changes.
        SdkVersion.version = "3.5.1_CB3.5.1";
        SdkInfo.tag = "WA_SDK_" + SdkVersion.version;
        ChartboostTracker.getInstance().initialize(activity);
    }

    @Override
    public String getClientId(Context context) {
        return null;
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        // isDebug true selects CBLogging.Level.ALL and false selects CBLogging.Level.NONE.
        Chartboost.a(isDebug ? CBLogging.Level.ALL : CBLogging.Level.NONE);
    }

    @Override
    public boolean loadOnlineParameterAndWaite() {
        return false;
    }

    @Override
    public String getGGAdvertisingId(Context context) {
        return null;
    }

    @Override
    public void fetchDeferredAppLinkData(Context context, WACallback callback) {

    }

    @Override
    public void reportInstallCampaign(Context context) {

    }

    @Override
    public void destroy(Context context) {
        LogUtil.w(SdkInfo.tag, "CharBoost core Not support destroy");
    }

    @Override
    public void exitGame(Activity activity, WACallback callback) {
        LogUtil.w(SdkInfo.tag, "CharBoost core Not support exitGame");
        // The callback is optional; when present it always receives error code 400 with null extra
        // arguments, so callers cannot treat exit as done here.
        if (callback != null) {
            callback.onError(400, "CharBoost core Not support exitGame", null, null);
        }
    }
}
