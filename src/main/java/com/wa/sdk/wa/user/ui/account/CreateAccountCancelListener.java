/*
 * Closes the new-account warning and makes the fragment's create button usable again.
 */
package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

/**
 * New-account warning declined.
 */
class CreateAccountCancelListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment owner;

    CreateAccountCancelListener(AccountManagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Without this, the create button would stay disabled after the warning closes.
        owner.createButton.setEnabled(true);
    }
}
