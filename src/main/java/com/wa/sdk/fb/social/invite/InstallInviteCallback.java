package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Runs the install invite reward once the Facebook login check succeeds. Errors and cancels go
 * straight to waCallback, which may be null.
 */
class InstallInviteCallback implements WACallback {

    final InviteRewardManager owner;
    final Activity activity;
    final WACallback waCallback;

    InstallInviteCallback(InviteRewardManager owner, Activity activity, WACallback waCallback) {
        this.owner = owner;
        this.activity = activity;
        this.waCallback = waCallback;
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        owner.rewardInstallInvite(activity, waCallback);
    }

    @Override
    public void onCancel() {
        if (waCallback != null) {
            waCallback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable throwable) {
        if (waCallback != null) {
            waCallback.onError(code, msg, data, throwable);
        }
    }
}
