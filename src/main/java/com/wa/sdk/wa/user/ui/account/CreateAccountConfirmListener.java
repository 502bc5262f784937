/*
 * Closes the new-account warning, then asks the fragment to create the account.
 */
package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

/**
 * New-account warning confirmed: a new WA user is created.
 */
class CreateAccountConfirmListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment owner;

    CreateAccountConfirmListener(AccountManagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The warning is dismissed first, so it is no longer shown while createAccount runs.
        dialog.dismiss();
        owner.createAccount();
    }
}
