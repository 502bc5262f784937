/*
 * Shows the platforms a user can bind, lets them bind or unbind one, create a new account or open
 * the switch-account screen. onCreate loads the configured user components and the adapter.
 * loadAccounts then either uses cached login accounts or refreshes them through
 * AccountListCallback, and showAccounts fills the adapter and, while accountsLoaded is false,
 * queries bound accounts through ReadAccountsCallback. The boundAccounts and winUserIds
 * collections and the accountsLoaded and cancelled flags are shared with the callbacks and
 * listeners in this package, which update them and the rows asynchronously.
 */
package com.wa.sdk.wa.user.ui.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.OnlineParameterManager;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.UserBindingManager;
import com.wa.sdk.wa.user.UserManager;
import com.wa.sdk.wa.user.model.LoginAccount;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.wa.sdk.wa.widget.WAAlertDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountManagerFragment extends BaseFragment {

    ProgressBar progressBar;
    AccountAdapter adapter;
    Button createButton;
    private Button switchButton;

    /**
     * Configured components of the "USR" module keyed by platform; only platforms present here get
     * a row.
     */
    private final Map components = new HashMap<>();
    /**
     * Platform name to bound WAAccount, filled by ReadAccountsCallback and BindAccountCallback; a
     * key here turns a row's button into unbind.
     */
    final Map boundAccounts = new HashMap<>();
    /**
     * Sorted platform user ids of "WINGA" entries from the bound-account query, compared with the
     * client id before the last binding may be removed.
     */
    final SortedSet winUserIds = new TreeSet<>();
    /**
     * Set once bound accounts were read with at least one entry; the adapter enables row buttons
     * only then.
     */
    boolean accountsLoaded = false;
    /**
     * Set by cancel listeners when a progress dialog is cancelled; bind and read callbacks drop
     * successful results while it is true, and bindAccount resets it.
     */
    boolean cancelled = false;

    public static AccountManagerFragment newInstance(Bundle args) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Replaces the middle of the id with '*' and shortens it to at most 11 characters
    String maskAccount(String account) {
        // Worked example: "abcd" keeps its first and last characters ("a**d"), "abcdefg" keeps two
        // at each end ("ab***fg"), and the 12-character "abcdefghijkl" keeps three in front and
        // four at the end ("abc*****ijkl") before trimming.
        if (account == null || account.length() < 3) {
            return account;
        }
        StringBuilder stringBuilder = new StringBuilder(account);
        if (account.length() < 6) {
            for (int i = 1; i < stringBuilder.length() - 1; i++) {
                stringBuilder.replace(i, i + 1, "*");
            }
        } else if (account.length() < 9) {
            for (int i = 2; i < stringBuilder.length() - 2; i++) {
                stringBuilder.replace(i, i + 1, "*");
            }
        } else {
            for (int i = 3; i < stringBuilder.length() - 4; i++) {
                stringBuilder.replace(i, i + 1, "*");
            }
        }
        if (stringBuilder.length() > 11) {
            // For 12 or more characters the stars run from index 3 to length minus 5, so deleting
            // length minus 11 characters at index 3 removes only stars and leaves exactly four:
            // "abc*****ijkl" becomes "abc****ijkl".
            stringBuilder.delete(3, 3 + stringBuilder.length() - 11);
        }
        return stringBuilder.toString();
    }

    /**
     * Does nothing unless the host activity is WAAccountActivity.
     */
    void exitWithResult(int resultCode, Bundle extraData) {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setResult(resultCode, extraData);
            ((WAAccountActivity) activity).exit();
        }
    }

    private void initViews(View view) {
        setTitle();
        ListView listView = (ListView) view.findViewById(getResId("wa_sdk_lv_account_list", "id"));
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(getResId("pb_account_manager_loading", "id"));

        createButton = (Button) view.findViewById(getResId("wa_sdk_btn_account_create", "id"));
        createButton.setOnClickListener(this);
        switchButton = (Button) view.findViewById(getResId("wa_sdk_btn_account_switch", "id"));
        switchButton.setOnClickListener(this);
        // Without cached parameters both buttons keep their layout visibility; a flag of 1 shows a
        // button and any other value hides it.
        WAParameterResult result = OnlineParameterManager.getInstance().loadCachedParameter();
        if (result != null) {
            createButton.setVisibility(1 == result.getEnableNewAccount() ? View.VISIBLE : View.GONE);
            switchButton.setVisibility(1 == result.getEnableChangeAccount() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Already bound platforms are ignored. The button stays disabled until BindAccountCallback or
     * BindCancelListener enables it again.
     */
    final void bindAccount(@NonNull String platform, @NonNull TextView tvBind, @NonNull Button bindBtn) {
        if (!boundAccounts.containsKey(platform)) {
            cancelled = false;
            showProgress("", true, false, new BindCancelListener(this, bindBtn));
            bindBtn.setEnabled(false);
            UserBindingManager.getInstance().bind(getActivity(), platform, "", new BindAccountCallback(this, tvBind, bindBtn, platform));
        }
    }

    /**
     * With more than one binding the unbind runs at once. With exactly one, a confirmation warning
     * appears only when the client id is among the "WINGA" user ids; otherwise unbinding is
     * refused with a message.
     */
    void handleUnbindClick(@NonNull String platform, @NonNull String userId, @NonNull TextView tvBind, @NonNull Button bindBtn) {
        if (!boundAccounts.isEmpty() && boundAccounts.containsKey(platform)) {
            if (boundAccounts.size() > 1) {
                unbindAccount(platform, userId, tvBind, bindBtn);
            } else {
                if (boundAccounts.size() == 1 && winUserIds.contains(WACoreProxy.getClientId(getActivity()))) {
                    new WAAlertDialog(getActivity())
                            .setTitle(getResId("wa_sdk_warning", "string"))
                            .setMessage(getResId("wa_sdk_warning_last_account", "string"))
                            .setNegativeButton(getResId("wa_sdk_cancel", "string"), new UnbindCancelListener(this))
                            .setPositiveButton(getResId("wa_sdk_ok", "string"), new RebindConfirmListener(this, platform, userId, tvBind, bindBtn))
                            .show();
                } else {
                    new WAAlertDialog(getActivity())
                            .setTitle(getResId("wa_sdk_unbind_account", "string"))
                            .setMessage(getResId("wa_sdk_error_not_allow_unbind", "string"))
                            .setPositiveButton(getResId("wa_sdk_ok", "string"), new OkListener(this))
                            .show();
                }
            }
        }
    }

    /**
     * Null input changes nothing. The adapter is rebuilt without notifications, skipping "WINGA",
     * "GUEST" and platforms with no configured component, then refreshed once.
     */
    void showAccounts(Collection accounts) {
        if (accounts != null) {
            adapter.clearAccounts(false);
            Iterator iterator = accounts.iterator();
            while (iterator.hasNext()) {
                LoginAccount loginAccount = (LoginAccount) iterator.next();
                String platform = loginAccount.getPlatform();
                if (!"WINGA".equals(platform) && !"GUEST".equals(platform) && components.containsKey(platform)) {
                    adapter.addAccount(loginAccount, false);
                }
            }
            adapter.notifyDataSetChanged();
            if (!accountsLoaded) {
                readAccounts();
            }
        }
    }

    private void setTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(getResId("wa_sdk_account_manager", "string"));
        }
    }

    private void openSwitchAccount() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).addFragmentToStackWithAnimation(SwitchAccountFragment.newInstance(null));
        }
    }

    /**
     * Cancelling this progress only sets cancelled, so ReadAccountsCallback ignores a later
     * success.
     */
    private void readAccounts() {
        showProgress(null, true, false, new LoadCancelListener(this));
        UserBindingManager.getInstance().queryAccounts(false, new ReadAccountsCallback(this));
    }

    final void createAccount() {
        showProgress(null, false, false, new ProgressCancelListener(this));
        UserBindingManager.getInstance().createAccount(new CreateAccountCallback(this));
    }

    private void confirmCreateAccount() {
        // Stays disabled while the dialog is open; CreateAccountCallback re-enables it once
        // creation ends.
        createButton.setEnabled(false);
        new WAAlertDialog(getActivity(), true, new CreateAccountDialogCancelListener(this))
                .setTitle(getResId("wa_sdk_warning", "string"))
                .setMessage(getResId("wa_sdk_warning_new_account", "string"))
                .setNegativeButton(getResId("wa_sdk_cancel", "string"), new CreateAccountCancelListener(this))
                .setPositiveButton(getResId("wa_sdk_ok", "string"), new CreateAccountConfirmListener(this))
                .show();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name at each click, matching the lookups in initViews.
        if (v.getId() == getResId("wa_sdk_btn_account_create", "id")) {
            confirmCreateAccount();
        } else if (v.getId() == getResId("wa_sdk_btn_account_switch", "id")) {
            openSwitchAccount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Components and adapter exist before the view is built, so initViews can attach the
        // adapter.
        components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        adapter = new AccountAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResId("wa_sdk_fragment_account_manager", "layout"), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view exists because loadAccounts touches progressBar.
        loadAccounts();
    }

    private void loadAccounts() {
        // Cached accounts win; a refresh starts only when none are cached and the list is still
        // empty, otherwise the loading bar is hidden.
        if (adapter != null) {
            Collection accounts = UserManager.getInstance().getAccounts();
            if (accounts != null && !accounts.isEmpty()) {
                showAccounts(accounts);
            } else if (adapter.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                UserManager.getInstance().refreshAccounts(new AccountListCallback(this));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    final void unbindAccount(@NonNull String platform, @NonNull String platformUserId, @NonNull TextView tvBind, @NonNull Button bindBtn) {
        // The result carries platform and user id so BindResultCallback receives what is being
        // unbound.
        WABindResult result = new WABindResult();
        result.setPlatform(platform);
        result.setPlatformUserId(platformUserId);
        showProgress(null, true, false, new BindProgressCancelListener(this, bindBtn));
        bindBtn.setEnabled(false);
        UserBindingManager.getInstance().unbind(
                platform,
                platformUserId,
                new BindResultCallback(this, platform, bindBtn, tvBind, result)
        );
    }
}
