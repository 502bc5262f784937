/*
 * Closes the last-account warning without calling the fragment, so the binding stays.
 */
package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

/**
 * "Last account" warning declined: nothing is unbound.
 */
class UnbindCancelListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment owner;

    UnbindCancelListener(AccountManagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
