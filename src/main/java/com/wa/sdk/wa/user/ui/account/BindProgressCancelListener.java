package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Progress of an unbind cancelled: its late success is ignored, the row button works again.
 */
class BindProgressCancelListener implements DialogInterface.OnCancelListener {

    final AccountManagerFragment owner;
    final Button bindBtn;

    BindProgressCancelListener(AccountManagerFragment fragment, Button bindBtn) {
        owner = fragment;
        this.bindBtn = bindBtn;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelled = true;
        bindBtn.setEnabled(true);
    }
}
