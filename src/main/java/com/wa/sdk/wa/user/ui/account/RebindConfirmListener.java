/*
 * Carries the row's platform, user id and views from the warning to the unbind, so the fragment
 * can update that same row when the unbind finishes.
 */
package com.wa.sdk.wa.user.ui.account;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

/**
 * "Last account" warning confirmed: the binding is removed.
 */
class RebindConfirmListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment owner;
    final String platform;
    final String userId;
    final TextView tvBind;
    final Button bindBtn;

    RebindConfirmListener(AccountManagerFragment fragment, String platform, String userId, TextView tvBind, Button bindBtn) {
        owner = fragment;
        this.platform = platform;
        this.userId = userId;
        this.tvBind = tvBind;
        this.bindBtn = bindBtn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The warning closes before unbindAccount starts with the kept row views.
        dialog.dismiss();
        owner.unbindAccount(platform, userId, tvBind, bindBtn);
    }
}
