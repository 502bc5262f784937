/*
 * Marks the fragment as cancelled when the bound-account loading dialog is cancelled, so
 * ReadAccountsCallback drops a later result; the query itself is not stopped here.
 */
package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

class LoadCancelListener implements android.content.DialogInterface.OnCancelListener {

    final AccountManagerFragment owner;

    LoadCancelListener(AccountManagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelled = true;
    }
}
