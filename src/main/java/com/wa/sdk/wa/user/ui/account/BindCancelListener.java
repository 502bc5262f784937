/*
 * Stops a bind in progress when its progress dialog is cancelled.
 */
package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.wa.sdk.wa.user.UserBindingManager;

class BindCancelListener implements android.content.DialogInterface.OnCancelListener {

    final AccountManagerFragment owner;
    final Button button;

    BindCancelListener(AccountManagerFragment fragment, Button button) {
        owner = fragment;
        this.button = button;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Setting cancelled makes BindAccountCallback ignore a late success, and the row button is
        // enabled again for another try.
        UserBindingManager.getInstance().cancelBinding();
        owner.cancelled = true;
        button.setEnabled(true);
    }
}
