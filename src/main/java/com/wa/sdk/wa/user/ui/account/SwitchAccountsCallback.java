/*
 * Fills the switch list from a LoginResult and hides the fragment's progress bar on every outcome.
 */
package com.wa.sdk.wa.user.ui.account;

import android.view.View;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.user.model.LoginResult;

/**
 * Receives the refreshed login platforms for the switch list.
 */
class SwitchAccountsCallback implements WACallback {

    final SwitchAccountFragment owner;

    SwitchAccountsCallback(SwitchAccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        // On success the accounts are shown before the bar is hidden. Errors and cancels only hide
        // the bar and leave the list as it was.
        owner.showAccounts(((LoginResult) data).getAccounts());
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
        owner.progressBar.setVisibility(View.GONE);
    }
}
