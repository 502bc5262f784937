/*
 * Ends an account switch started from SwitchAccountFragment.
 */
package com.wa.sdk.wa.user.ui.account;

import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;

/**
 * Outcome of a switch: success closes the account manager with result 1 and the new login.
 */
class SwitchAccountCallback implements WACallback {

    final SwitchAccountFragment owner;

    SwitchAccountCallback(SwitchAccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        owner.dismissProgress();
        Bundle bundle = new Bundle();
        // The login data is stored under wa_sdk_extra_data, the key WAAccountActivity.exit reads
        // back as a WALoginResult. Code 1 is one of the two codes that exit reports.
        bundle.putParcelable("wa_sdk_extra_data", (android.os.Parcelable) data);
        owner.exitWithResult(1, bundle);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        owner.dismissProgress();
        // An error only shows a toast and leaves the fragment open.
        owner.showToast(owner.getResId("wa_sdk_switch_account_error", "string"));
    }

    @Override
    public void onCancel() {
        owner.dismissProgress();
    }
}
