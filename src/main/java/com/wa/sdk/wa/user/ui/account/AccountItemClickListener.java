/*
 * Switches to the platform of the tapped row of the fragment's adapter, passing the platform GUEST
 * on as WINGA.
 */
package com.wa.sdk.wa.user.ui.account;

import android.view.View;
import android.widget.AdapterView;

import com.wa.sdk.wa.user.model.LoginAccount;

/**
 * A switch-list entry chosen; guest accounts are served by the WINGA component.
 */
class AccountItemClickListener implements AdapterView.OnItemClickListener {

    final SwitchAccountFragment owner;

    AccountItemClickListener(SwitchAccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoginAccount account = owner.adapter.getAccount(position);
        // getAccount gives null for an out-of-range position, and then the click does nothing.
        if (account != null) {
            owner.switchAccount("GUEST".equals(account.getPlatform()) ? "WINGA" : account.getPlatform());
        }
    }
}
