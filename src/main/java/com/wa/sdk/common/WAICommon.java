/*
 * Declares the common-module contract each platform implementation extends. Logging switches,
 * permission checks, invite records and rewards, the app update link and the invite reward status
 * key are abstract. The float button, announcement, ad page and analytics calls have default
 * bodies that a platform subclass may override.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.graphics.Point;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Common component (module "CMN"). The float button, announcement, ad page and analytics calls are
 * not implemented by any platform: they log and answer nothing (null).
 */
public abstract class WAICommon {

    public abstract void enableLogcat(Activity activity);

    public abstract void disableLogcat(Activity activity);

    public abstract void log(String tag, String msg);

    public abstract void logEvent(String tag, String event, long when, String value);

    public abstract void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback);

    public abstract boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void createInviteRecord(String platform, String eventId, String joinedInviteIds, WACallback<WAResult> callback);

    public abstract void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback);

    public abstract void inviteInstallReward(String platform, String platformUserId, String platformToken,
                                             String joinedInviterIds, WACallback<WAResult> callback);

    public abstract void getAppUpdateLink(WACallback<String> callback);

    public abstract String getInviteRewardStatusSPKey(String platform, String platformUserId);

    /**
     * This and the next three calls log through LogUtil.e, which prints even when debug mode is
     * off, so a platform without an override leaves a visible error line each time one is called.
     */
    public void createFloatButton(Activity activity) {
        LogUtil.e(WAConstants.TAG, "createFloatButton not supported");
    }

    public void floatView(Activity activity, Point floatViewSize, boolean show) {
        LogUtil.e(WAConstants.TAG, "floatView not supported");
    }

    public void destoryFloatButton(Activity activity) {
        LogUtil.e(WAConstants.TAG, "destoryFloatButton not supported");
    }

    public void getAnnouncementInfo(Activity activity) {
        LogUtil.e(WAConstants.TAG, "getAnnouncementInfo not supported");
    }

    /**
     * Unlike the float button and announcement calls, this logs nothing and never invokes the
     * callback, so callers get only null and must check for it.
     */
    public WAActivityAdPage getActivityAdPage(Activity activity, WACallback<WAResult> callback) {
        return null;
    }

    /**
     * Also returns null without any log line.
     */
    public WAActivityAnalytics getActivityAnalytics(Activity activity) {
        return null;
    }
}
