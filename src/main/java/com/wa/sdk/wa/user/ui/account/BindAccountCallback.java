/*
 * Handles the outcome of a bind started by bindAccount for one row: it updates that row's text and
 * button, records a new binding in the fragment, shows a toast and reports through
 * UserBindingManager.reportBindResult. Every outcome dismisses the progress dialog; a success
 * arriving after the user cancelled changes nothing else.
 */
package com.wa.sdk.wa.user.ui.account;

import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.user.UserBindingManager;

class BindAccountCallback implements WABindCallback {

    final AccountManagerFragment owner;
    final TextView tvBind;
    final Button bindBtn;
    final String platform;

    BindAccountCallback(AccountManagerFragment fragment, TextView tvBind, Button bindBtn, String platform) {
        owner = fragment;
        this.tvBind = tvBind;
        this.bindBtn = bindBtn;
        this.platform = platform;
    }

    /**
     * Progress hooks of the bind callback are left empty; only final outcomes update the row.
     */
    @Override
    public void onBindingAccount(String platform, String userId) {

    }

    public void onBindSuccess(int code, String message, WABindResult result) {
        owner.dismissProgress();
        if (!owner.cancelled) {
            WAAccount account = new WAAccount();
            String platform = result.getPlatform();
            account.setPlatform(platform);
            account.setPlatformUserId(result.getPlatformUserId());
            // Recording the binding sends the next click on this row to handleUnbindClick.
            owner.boundAccounts.put(platform, account);
            tvBind.setText(owner.maskAccount(result.getPlatformUserId()));
            bindBtn.setText(owner.getResId("wa_sdk_unbind", "string"));
            bindBtn.setEnabled(true);
            owner.showToast(owner.getResId("wa_sdk_bind_account_success", "string"));
            UserBindingManager.getInstance().reportBindResult(true, result);
        }
    }

    public void onBindError(int code, String message, WABindResult result, Throwable throwable) {
        bindBtn.setEnabled(true);
        owner.dismissProgress();
        // Codes -202 and 4014 show the need-login text, 4018 the bound-to-other-user text, and any
        // other code a generic bind error.
        if (-202 == code || 4014 == code) {
            owner.showToast(owner.getResId("wa_sdk_need_login", "string"));
        } else if (4018 == code) {
            owner.showToast(owner.getResId("wa_sdk_account_bound_other_user", "string"));
        } else {
            owner.showToast(owner.getResId("wa_sdk_bind_account_error", "string"));
        }
        // The failure report uses the platform captured at construction, not the result passed in.
        WABindResult failedResult = new WABindResult();
        failedResult.setCode(code);
        failedResult.setMessage(message);
        failedResult.setPlatform(platform);
        UserBindingManager.getInstance().reportBindResult(true, failedResult);
    }

    @Override
    public void onCancel() {
        bindBtn.setEnabled(true);
        owner.dismissProgress();
        WABindResult result = new WABindResult();
        // Cancellation is reported with code -100, a fixed message and no platform.
        result.setCode(-100);
        result.setMessage("Bind canceled");
        UserBindingManager.getInstance().reportBindResult(true, result);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        onBindError(code, message, (WABindResult) data, throwable);
    }

    @Override
    public void onLoginAccount(String SDKPlatform) {

    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        onBindSuccess(code, message, (WABindResult) data);
    }
}
