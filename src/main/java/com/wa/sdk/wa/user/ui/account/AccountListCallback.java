/*
 * Receives the refreshed login accounts for the account manager: on success the fragment lists
 * them, and on success, error or cancel the loading bar is hidden.
 */
package com.wa.sdk.wa.user.ui.account;

import android.view.View;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.user.model.LoginResult;

class AccountListCallback implements WACallback {

    final AccountManagerFragment owner;

    AccountListCallback(AccountManagerFragment fragment) {
        owner = fragment;
    }

    /**
     * The accounts go to showAccounts, which also starts the bound-account query while
     * accountsLoaded is false.
     */
    public void onAccountsLoaded(int code, String message, LoginResult loginResult) {
        owner.showAccounts(loginResult.getAccounts());
        owner.progressBar.setVisibility(View.GONE);
    }

    public void onAccountsError(int code, String message, LoginResult loginResult, Throwable throwable) {
        owner.progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onCancel() {
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        // The generic callbacks cast data to the specific result type and forward to the named
        // handlers.
        onAccountsError(code, message, (LoginResult) data, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        onAccountsLoaded(code, message, (LoginResult) data);
    }
}
