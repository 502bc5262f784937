package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

/**
 * Progress of a new account cancelled: its late outcome is ignored, the button works again.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final AccountManagerFragment owner;

    ProgressCancelListener(AccountManagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelled = true;
        owner.createButton.setEnabled(true);
    }
}
