package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;

/**
 * The switch has already logged every platform out, so it is left to finish: its outcome still
 * closes the screen.
 */
class SwitchProgressCancelListener implements DialogInterface.OnCancelListener {

    final SwitchAccountFragment owner;

    SwitchProgressCancelListener(SwitchAccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
