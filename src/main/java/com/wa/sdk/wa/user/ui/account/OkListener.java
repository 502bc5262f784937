/*
 * Click handler for the notice that an account may not be unbound; it only dismisses the dialog.
 */
package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

/**
 * Closes the "not allowed to unbind" notice.
 */
class OkListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment owner;

    OkListener(AccountManagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
