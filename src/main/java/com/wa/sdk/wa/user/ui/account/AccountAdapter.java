/*
 * Supplies the account manager's list rows, each showing a platform label, either a masked bound
 * user id or an unbound text, and a bind or unbind button. The owning fragment adds LoginAccount
 * rows. Bound state is read from the fragment's boundAccounts map each time a row is drawn, so
 * notifyDataSetChanged after that map changes is enough to refresh the rows. Button clicks go back
 * to the fragment through BindClickListener.
 */
package com.wa.sdk.wa.user.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.wa.user.model.LoginAccount;

import java.util.ArrayList;
import java.util.List;

class AccountAdapter extends BaseAdapter {

    final AccountManagerFragment owner;
    /**
     * Untyped list; getAccount casts on read, so only LoginAccount objects may be added.
     */
    private final List accounts = new ArrayList();

    AccountAdapter(AccountManagerFragment fragment) {
        owner = fragment;
    }

    public LoginAccount getAccount(int i) {
        return (LoginAccount) accounts.get(i);
    }

    /**
     * Null accounts are ignored; notify false lets the fragment add many rows and refresh once.
     */
    public void addAccount(LoginAccount loginAccount, boolean notify) {
        if (loginAccount != null) {
            accounts.add(loginAccount);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    public void clearAccounts(boolean notify) {
        accounts.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int i) {
        return getAccount(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AccountViewHolder accountViewHolder;
        // Rows are recycled: a view is inflated and its holder stored as the tag only when none is
        // passed in, otherwise the tag's holder is reused.
        if (view == null) {
            view = View.inflate(owner.getActivity(), owner.getResId("wa_sdk_item_bind_account", "layout"), null);
            accountViewHolder = new AccountViewHolder(this);
            accountViewHolder.label = (TextView) view.findViewById(owner.getResId("wa_sdk_tv_item_bind_account_label", "id"));
            accountViewHolder.idText = (TextView) view.findViewById(owner.getResId("wa_sdk_tv_item_bind_account_id", "id"));
            accountViewHolder.button = (Button) view.findViewById(owner.getResId("wa_sdk_btn_facebook_bind", "id"));
            view.setTag(accountViewHolder);
        } else {
            accountViewHolder = (AccountViewHolder) view.getTag();
        }
        LoginAccount account = getAccount(i);
        accountViewHolder.label.setText(String.format("%s: ", account.getPlatform()));
        // The fragment's map decides the row state, so a platform bound during this session shows
        // its masked id on the next redraw.
        if (owner.boundAccounts.containsKey(account.getPlatform())) {
            WAAccount boundAccount = (WAAccount) owner.boundAccounts.get(account.getPlatform());
            if (boundAccount != null) {
                accountViewHolder.idText.setText(owner.maskAccount(boundAccount.getPlatformUserId()));
                accountViewHolder.button.setText(owner.getResId("wa_sdk_unbind", "string"));
            }
        } else {
            accountViewHolder.idText.setText(owner.getResId("wa_sdk_account_unbound", "string"));
            accountViewHolder.button.setText(owner.getResId("wa_sdk_bind", "string"));
        }
        // A fresh listener is set on each draw because a recycled button may now belong to a
        // different account.
        accountViewHolder.button.setOnClickListener(new BindClickListener(this, account, accountViewHolder));
        // Buttons stay disabled until ReadAccountsCallback has marked bound accounts as loaded.
        accountViewHolder.button.setEnabled(owner.accountsLoaded);
        return view;
    }
}
