/*
 * Routes a row button click to bind or unbind for the row's platform.
 */
package com.wa.sdk.wa.user.ui.account;

import android.view.View;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.wa.user.model.LoginAccount;

class BindClickListener implements View.OnClickListener {

    final AccountAdapter adapter;
    final LoginAccount account;
    final AccountViewHolder holder;

    BindClickListener(AccountAdapter accountAdapter, LoginAccount loginAccount, AccountViewHolder holder) {
        adapter = accountAdapter;
        account = loginAccount;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The binding is looked up at click time rather than when the row was drawn, so a bind
        // finished since then leads to the unbind path with the bound account's own platform and
        // user id.
        WAAccount boundAccount = (WAAccount) adapter.owner.boundAccounts.get(account.getPlatform());
        if (boundAccount == null) {
            adapter.owner.bindAccount(account.getPlatform(), holder.idText, holder.button);
        } else {
            adapter.owner.handleUnbindClick(boundAccount.getPlatform(), boundAccount.getPlatformUserId(), holder.idText, holder.button);
        }
    }
}
