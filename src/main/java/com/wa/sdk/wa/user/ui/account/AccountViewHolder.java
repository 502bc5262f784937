/*
 * Holds the label, id text and button of one row, plus the adapter that created it.
 */
package com.wa.sdk.wa.user.ui.account;

import android.widget.Button;
import android.widget.TextView;

/**
 * Views of one bind row.
 */
class AccountViewHolder {

    final AccountAdapter adapter;
    TextView label;
    TextView idText;
    Button button;

    AccountViewHolder(AccountAdapter adapter) {
        this.adapter = adapter;
    }
}
