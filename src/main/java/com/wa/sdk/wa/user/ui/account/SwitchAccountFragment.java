/*
 * Lists the login accounts a user can switch to and starts the switch for the chosen platform.
 * onCreateView builds and sizes the list, creates the adapter and loads accounts from the cached
 * set or by refreshing through SwitchAccountsCallback. Item clicks go through
 * AccountItemClickListener. One switch callback instance serves every switchAccount call, and
 * exitWithResult closes the host WAAccountActivity with a result.
 */
package com.wa.sdk.wa.user.ui.account;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.UserManager;
import com.wa.sdk.wa.user.adapter.LoginAdapter;
import com.wa.sdk.wa.user.model.LoginAccount;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SwitchAccountFragment extends BaseFragment {

    LoginAdapter adapter;
    ProgressBar progressBar;

    /**
     * Configured "USR" components by platform, filled in loadAccounts; only platforms found here
     * get a row.
     */
    private final Map components = new HashMap<>();
    /**
     * Created with the fragment and reused for every switch.
     */
    private WACallback switchCallback = new SwitchAccountCallback(this);

    public static SwitchAccountFragment newInstance(Bundle args) {
        SwitchAccountFragment fragment = new SwitchAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    void exitWithResult(int resultCode, Bundle extraData) {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setResult(resultCode, extraData);
            ((WAAccountActivity) activity).exit();
        }
    }

    private void initViews(View view) {
        setTitle();
        ListView listView = (ListView) view.findViewById(getResId("wa_sdk_lv_change_account_list", "id"));
        progressBar = (ProgressBar) view.findViewById(getResId("pb_switch_account_loading", "id"));
        // Width is 14 times the level-3 text size but kept at least 50 pixels below the screen
        // width: a 16-pixel size gives 224, and on a 240-pixel screen 240 <= 274, so the width
        // becomes 190.
        int width = 14 * getResources().getDimensionPixelSize(getResId("wa_sdk_textSize_level3", "dimen"));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (screenWidth <= width + 50) {
            width = screenWidth - 50;
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        if (layoutParams == null) {
            // WRAP_CONTENT is used for the height when the list had no layout params.
            layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = width;
        }
        listView.setLayoutParams(layoutParams);
        // The adapter must exist before loadAccounts, which does nothing while it is null.
        adapter = new LoginAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AccountItemClickListener(this));
        loadAccounts();
    }

    void switchAccount(String platform) {
        // SwitchProgressCancelListener handles a cancel of this progress; switchCallback receives
        // the switch outcome.
        showProgress(null, true, false, new SwitchProgressCancelListener(this));
        WAUserProxy.switchAccount(getActivity(), platform, switchCallback);
    }

    /**
     * Unlike the account manager, rows are appended without clearing the adapter first.
     */
    void showAccounts(Collection accounts) {
        if (accounts != null) {
            Iterator iterator = accounts.iterator();
            while (iterator.hasNext()) {
                LoginAccount loginAccount = (LoginAccount) iterator.next();
                String platform = loginAccount.getPlatform();
                // "WINGA" and "GUEST" accounts are listed only under the default login flow, and
                // both are checked against the "WINGA" component.
                if ("WINGA".equals(platform) || "GUEST".equals(platform)) {
                    if (WAConstants.LOGIN_FLOW_TYPE_DEFAULT != WASdkProperties.getInstance().getLoginFlowType()) {
                        continue;
                    }
                    platform = "WINGA";
                }
                if (components.containsKey(platform)) {
                    adapter.addAccount(loginAccount, false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadAccounts() {
        // Components are merged on every load, so a repeated call overwrites equal keys rather
        // than adding duplicates.
        components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        if (adapter != null) {
            Collection accounts = UserManager.getInstance().getAccounts();
            // Cached accounts are used when present; a refresh runs only when none are cached and
            // the list is still empty, otherwise the loading bar is hidden.
            if (accounts != null && !accounts.isEmpty()) {
                showAccounts(accounts);
            } else if (adapter.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                UserManager.getInstance().refreshAccounts(new SwitchAccountsCallback(this));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(getResId("wa_sdk_switch_account", "string"));
        }
    }

    /**
     * Row clicks are handled by AccountItemClickListener, so this view listener does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResId("wa_sdk_fragment_switch_account", "layout"), container, false);
        initViews(view);
        return view;
    }
}
