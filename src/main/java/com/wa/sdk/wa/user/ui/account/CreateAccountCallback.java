/*
 * Finishes the create-account flow started by AccountManagerFragment.createAccount. Every outcome
 * re-enables the create button and dismisses progress; success closes the host activity with the
 * new login result, while an error only shows a toast.
 */
package com.wa.sdk.wa.user.ui.account;

import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class CreateAccountCallback implements WACallback {

    final AccountManagerFragment owner;

    CreateAccountCallback(AccountManagerFragment fragment) {
        owner = fragment;
    }

    public void onCreateSuccess(int code, String message, WALoginResult result) {
        owner.createButton.setEnabled(true);
        owner.dismissProgress();
        Bundle bundle = new Bundle();
        // The WALoginResult goes under "wa_sdk_extra_data" with result code 2 through
        // exitWithResult, which acts only inside WAAccountActivity.
        bundle.putParcelable("wa_sdk_extra_data", result);
        owner.exitWithResult(2, bundle);
    }

    public void onCreateError(int code, String message, WALoginResult result, Throwable throwable) {
        owner.createButton.setEnabled(true);
        owner.dismissProgress();
        owner.showToast(owner.getResId("wa_sdk_create_account_error", "string"));
    }

    @Override
    public void onCancel() {
        owner.createButton.setEnabled(true);
        owner.dismissProgress();
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        onCreateError(code, message, (WALoginResult) data, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        onCreateSuccess(code, message, (WALoginResult) data);
    }
}
