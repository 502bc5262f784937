/*
 * Defines the base that every platform's core component extends. initialize and setDebugMode must
 * be implemented. The other calls fall back to defaults: null ids, false for the online-parameter
 * load, and hooks that do nothing.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Core component of a platform (module "CORE"). Methods a platform does not support keep these
 * defaults.
 */
public abstract class WAICore {

    public abstract void initialize(Activity activity);

    public abstract void setDebugMode(boolean debug);

    public String getClientId(Context context) {
        return null;
    }

    public boolean loadOnlineParameterAndWaite() {
        return false;
    }

    public String getGGAdvertisingId(Context context) {
        return null;
    }

    public void fetchDeferredAppLinkData(Context context, WACallback<String> callback) {
    }

    public void reportInstallCampaign(Context context) {
    }

    public void destroy(Context context) {
    }

    /**
     * Unsupported by default: it logs the class name and, when a callback is given, reports error
     * 400 so the caller is not left waiting for an answer.
     */
    public void exitGame(Activity activity, WACallback<WAResult> callback) {
        LogUtil.e(WAConstants.TAG, getClass().getSimpleName() + " not support exitGame");
        if (callback != null) {
            callback.onError(400, "Not support exitGame", null, null);
        }
    }
}
