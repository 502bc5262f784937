/*
 * Backs the login dialog's grid with one tile per LoginAccount, in the order the accounts were
 * added. getView looks up resources by name at run time from the platform string. When no resource
 * matches, it falls back to the raw platform text and a default background.
 */
package com.wa.sdk.wa.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.user.model.LoginAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Login entries: one labelled tile per platform, coloured by platform
 * (drawable wa_sdk_bg_login_&lt;platform&gt;, label string wa_sdk_login_&lt;platform&gt;).
 */
public class LoginAdapter extends BaseAdapter {

    private final Context context;
    private final List<LoginAccount> accounts = new ArrayList<>();

    public LoginAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null accounts are ignored. With notify false, the grid only refreshes on a later
     * notifyDataSetChanged, so callers can add several accounts and refresh once.
     */
    public void addAccount(LoginAccount account, boolean notify) {
        if (account != null) {
            accounts.add(account);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * An out-of-range position gives null instead of throwing, so click handlers can pass any
     * index.
     */
    public LoginAccount getAccount(int position) {
        return position >= 0 && position < accounts.size() ? accounts.get(position) : null;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(context, resId("wa_sdk_item_login_account", "layout"), null));
        String platform = accounts.get(position).getPlatform();
        // Locale.US keeps the key the same on every device locale. For example, "GOOGLE" becomes
        // "google", so the label is wa_sdk_login_google and the background is
        // wa_sdk_bg_login_google.
        String key = platform.toLowerCase(Locale.US);
        int label = resId("wa_sdk_login_" + key, "string");
        view.setText(label != 0 ? context.getString(label) : platform);
        int background = resId("wa_sdk_bg_login_" + key, "drawable");
        view.setBackgroundResource(background != 0 ? background : resId("wa_sdk_bg_login_default", "drawable"));
        return view;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and getView checks
     * for that 0.
     */
    private int resId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
