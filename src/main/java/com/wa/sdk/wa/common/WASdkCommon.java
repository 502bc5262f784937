/*
 * Implements WAICommon by handing each call to a singleton: logging goes to WALogcat, permission
 * checks to PermissionManager, invite records and rewards to InviteManager, and the update link to
 * AppUpdateManager. It keeps no state of its own, so threading, errors and callback delivery all
 * depend on those managers.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * @Description: 通用接口实现类
 */

public class WASdkCommon extends WAICommon {

    @Override
    public void enableLogcat(Activity activity) {
        // Enabling and disabling go through the WALogcat instance and take the Activity, while log
        // and logEvent below use its static methods.
        WALogcat.getInstance().enableLogcat(activity);
    }

    @Override
    public void disableLogcat(Activity activity) {
        WALogcat.getInstance().disableLogcat(activity);
    }

    @Override
    public void log(String tag, String msg) {
        WALogcat.log(tag, msg);
    }

    @Override
    public void logEvent(String channel, String eventName, long timeMillis, String detail) {
        // timeMillis is passed through as given; this class neither stamps nor checks the time.
        WALogcat.logEvent(channel, eventName, timeMillis, detail);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        // The result arrives later through the callback, not as a return value.
        PermissionManager.getInstance().checkSelfPermission(activity, permission, callback);
    }

    @Override
    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Returns PermissionManager's boolean unchanged, together with the request code and arrays
        // it was given.
        return PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void createInviteRecord(String platform, String eventId, String inviteIds, WACallback callback) {
        // Arguments go to InviteManager unchanged; this class adds no checks on platform or ids.
        InviteManager.getInstance().createInviteRecord(platform, eventId, inviteIds, callback);
    }

    @Override
    public void inviteEventReward(String platform, String eventName, WACallback callback) {
        InviteManager.getInstance().inviteEventReward(platform, eventName, callback);
    }

    @Override
    public void inviteInstallReward(String platform, String platformUserId, String platformToken, String requestIds,
                                    WACallback callback) {
        InviteManager.getInstance().inviteInstallReward(platform, platformUserId, platformToken, requestIds, callback);
    }

    @Override
    public void getAppUpdateLink(WACallback callback) {
        // The link is delivered only through the callback; nothing is cached here.
        AppUpdateManager.getInstance().getAppUpdateLink(callback);
    }

    /**
     * The key is built by InviteManager from platform and platformUserId.
     */
    @Override
    public String getInviteRewardStatusSPKey(String platform, String platformUserId) {
        return InviteManager.getInstance().getInviteRewardStatusSPKey(platform, platformUserId);
    }
}
