package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

/**
 * New-account warning dismissed with back: the create button works again.
 */
class CreateAccountDialogCancelListener implements DialogInterface.OnCancelListener {

    final AccountManagerFragment owner;

    CreateAccountDialogCancelListener(AccountManagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.createButton.setEnabled(true);
    }
}
