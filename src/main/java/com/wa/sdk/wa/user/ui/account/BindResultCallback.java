/*
 * Completes an unbind started from a row of AccountManagerFragment. Every outcome closes the
 * progress and re-enables the row's button. Only a success that arrives while the fragment's
 * cancelled flag is false updates boundAccounts, the row texts and the reported result.
 */
package com.wa.sdk.wa.user.ui.account;

import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.user.UserBindingManager;

/**
 * Outcome of an unbind: the row shows the platform unbound and the account callback hears of it.
 */
class BindResultCallback implements WACallback {

    final AccountManagerFragment owner;
    final String platform;
    final Button bindBtn;
    final TextView tvBind;
    final WABindResult result;

    BindResultCallback(AccountManagerFragment fragment, String platform, Button bindBtn, TextView tvBind, WABindResult result) {
        owner = fragment;
        this.platform = platform;
        this.bindBtn = bindBtn;
        this.tvBind = tvBind;
        this.result = result;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        owner.dismissProgress();
        bindBtn.setEnabled(true);
        // cancelled is set when the progress dialog is cancelled, so a late success leaves the row
        // as it was.
        if (!owner.cancelled) {
            owner.boundAccounts.remove(platform);
            tvBind.setText(owner.getResId("wa_sdk_account_unbound", "string"));
            bindBtn.setText(owner.getResId("wa_sdk_bind", "string"));
            owner.showToast(owner.getResId("wa_sdk_unbind_account_success", "string"));
            result.setCode(code);
            result.setMessage(message);
            // The WABindResult handed in is filled with this call's code and message before it is
            // reported.
            UserBindingManager.getInstance().reportBindResult(false, result);
        }
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        owner.dismissProgress();
        bindBtn.setEnabled(true);
        // Codes -202 and 4014 get the login-needed toast; every other code gets the generic unbind
        // error toast.
        if (-202 == code || 4014 == code) {
            owner.showToast(owner.getResId("wa_sdk_need_login", "string"));
        } else {
            owner.showToast(owner.getResId("wa_sdk_unbind_account_error", "string"));
        }
    }

    @Override
    public void onCancel() {
        owner.dismissProgress();
        bindBtn.setEnabled(true);
    }
}
