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

    /**
     * Logcat switching is delegated to the WALogcat singleton.
     */
    @Override
    public void enableLogcat(Activity activity) {
        WALogcat.getInstance().enableLogcat(activity);
    }

    @Override
    public void disableLogcat(Activity activity) {
        WALogcat.getInstance().disableLogcat(activity);
    }

    /**
     * log and logEvent use static WALogcat methods; no instance is fetched.
     */
    @Override
    public void log(String userId, String msg) {
        WALogcat.log(userId, msg);
    }

    @Override
    public void logEvent(String eventName, String ext, long value, String userId) {
        WALogcat.logEvent(eventName, ext, value, userId);
    }

    /**
     * Checks and results both go through the PermissionManager singleton. Its return value is
     * passed back unchanged.
     */
    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        PermissionManager.getInstance().checkSelfPermission(activity, permission, callback);
    }

    @Override
    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Invite records, rewards and the status key all go to the InviteManager singleton.
     */
    @Override
    public void createInviteRecord(String userId, String platform, String purchaseOrderId, WACallback callback) {
        InviteManager.getInstance().createInviteRecord(userId, platform, purchaseOrderId, callback);
    }

    @Override
    public void inviteEventReward(String userId, String eventName, WACallback callback) {
        InviteManager.getInstance().inviteEventReward(userId, eventName, callback);
    }

    @Override
    public void inviteInstallReward(String appId, String platform, String invitedUserId, String purchaseOrderId,
                                    WACallback callback) {
        InviteManager.getInstance().inviteInstallReward(appId, platform, invitedUserId, purchaseOrderId, callback);
    }

    /**
     * Delegated to the AppUpdateManager singleton; the callback is passed through as is.
     */
    @Override
    public void getAppUpdateLink(WACallback callback) {
        AppUpdateManager.getInstance().getAppUpdateLink(callback);
    }

    /**
     * The key is built by InviteManager from appId and platform.
     */
    @Override
    public String getInviteRewardStatusSPKey(String appId, String platform) {
        return InviteManager.getInstance().getInviteRewardStatusSPKey(appId, platform);
    }
}
