/*
 * Dialog that lists login platforms and starts a login on the one the user picks. Construction
 * inflates the layout, binds the grid adapter and loads the USR components. startLogin then either
 * fetches accounts through UserManager behind a loading dialog, or uses the accounts already in
 * the adapter. With autoLogin set and a platform type cached in prefs, it logs in on that platform
 * without showing the list; otherwise the dialog is shown. Platform results go to
 * PlatformLoginCallback, and cancelling the dialog calls the caller's onCancel.
 */
package com.wa.sdk.wa.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.wa.user.UserManager;
import com.wa.sdk.wa.user.adapter.LoginAdapter;
import com.wa.sdk.wa.user.model.LoginAccount;
import com.wa.sdk.wa.user.model.LoginResult;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends Dialog {
    /**
     * Supported USR components keyed by platform code. An account is listed only if its platform,
     * with GUEST treated as WINGA, is a key here.
     */
    private final Map components = new HashMap();
    /**
     * Set by startLogin and null before that; every use checks for null.
     */
    WACallback callback;
    boolean autoLogin = false;
    WASharedPrefHelper prefs;
    private LoadingDialog loadingDialog;
    /**
     * Field initialisers run before the constructor body, so this callback already exists when
     * initWindow runs.
     */
    private WACallback loginCallback = new PlatformLoginCallback(this);
    LoginAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Looks up a resource by name in the app's own package; getIdentifier returns 0 when the name
     * is absent.
     */
    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * initWindow runs bindViews before this method, so the adapter exists and any accounts
     * UserManager already holds are listed at construction time.
     */
    private void loadComponents() {
        this.components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        if (this.adapter != null) {
            refreshAdapter(UserManager.getInstance().getAccounts());
        }
    }

    public LoginDialog(Context context) {
        this(context, getResourceId(context, "WASdkLoginDialogTheme", "style"));
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    public static void showLoginDialog(Activity activity, boolean autoLogin, WACallback callback) {
        new LoginDialog(activity).startLogin(autoLogin, callback);
    }

    /**
     * The order matters: bindViews needs the content view to find its views, and loadComponents
     * needs the adapter that bindViews creates.
     */
    private void initWindow(Context context) {
        setContentView(getResourceId(context, "wa_sdk_layout_login_form", "layout"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A wrap-sized, centred dialog.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.prefs = WASharedPrefHelper.newInstance(context, "wa_sdk_login_config");
        bindViews(context);
        loadComponents();
        // Fires for the back key and for the left button, which calls cancel().
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (LoginDialog.this.callback != null) {
                    LoginDialog.this.callback.onCancel();
                }
            }
        });
    }

    /**
     * An empty platform reports 400. A platform with a known account logs in through its USR
     * component and reports -102 if no component can be created. An unknown platform clears the
     * cached type and shows the list so the user can choose.
     */
    private void loginWithPlatform(String platform) {
        if (StringUtil.isEmpty(platform)) {
            if (this.callback != null) {
                this.callback.onError(400, "Platform is null", null, null);
            }
        } else if (UserManager.getInstance().hasAccount(platform)) {
            String plaf = platform;
            // Guest accounts are served by the WINGA user component
            if ("GUEST".equals(platform)) {
                plaf = "WINGA";
            }
            if (WASdkProperties.getInstance().isComponentSupported(plaf, "USR")) {
                WAComponent component = WASdkProperties.getInstance().getComponent(plaf, "USR");
                if (component != null) {
                    WAIUser waiUser = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
                    if (waiUser != null) {
                        // The loading dialog stays up while the platform logs in. The login is
                        // given the owning Activity, not the dialog.
                        showLoading();
                        waiUser.login(getActivity(), false, this.loginCallback, null);
                        return;
                    }
                }
            }
            dismissLoading();
            if (this.callback != null) {
                this.callback.onError(-102, "Login are not supported by platform: \"" + platform + "\"", null, null);
            }
        } else {
            UserManager.getInstance().clearCachedType();
            dismissLoading();
            show();
        }
    }

    /**
     * Adds the accounts without a notification for each one, then notifies once. Example: accounts
     * GUEST and another platform, with only WINGA among the components, add just the GUEST entry.
     */
    private void refreshAdapter(Collection<LoginAccount> accounts) {
        if (accounts != null) {
            for (LoginAccount acc : accounts) {
                String plaf = acc.getPlatform();
                if ("GUEST".equals(plaf)) {
                    plaf = "WINGA";
                }
                if (this.components.containsKey(plaf)) {
                    this.adapter.addAccount(acc, false);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts the Activity itself, or a ContextWrapper whose direct base is an Activity. Any
     * deeper wrapping throws RuntimeException.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    /**
     * Item clicks start a login on the clicked account's platform. The left button cancels the
     * dialog, which reaches callback.onCancel through the cancel listener.
     */
    private void bindViews(Context context) {
        GridView listView = (GridView) findViewById(getResourceId(context, "wa_sdk_gv_login_form", "id"));
        this.adapter = new LoginAdapter(getContext());
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LoginAccount account = LoginDialog.this.adapter.getAccount(position);
                if (account != null) {
                    LoginDialog.this.loginWithPlatform(account.getPlatform());
                }
            }
        });
        findViewById(getResourceId(context, "wa_sdk_ibtn_login_form_left", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.this.cancel();
            }
        });
        this.progressBar = (ProgressBar) findViewById(getResourceId(context, "pb_login_form_loading", "id"));
    }

    /**
     * Creates a loading dialog only when none is showing, so repeated calls don't stack them.
     */
    private void showLoading() {
        if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
            this.loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    /**
     * Not private, so other classes in the package can hide the loading dialog. The field is reset
     * to null so the next showLoading builds a fresh one.
     */
    final void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.cancel();
            this.loadingDialog = null;
        }
    }

    public void startLogin(final boolean autoLogin, final WACallback callback) {
        this.callback = callback;
        this.autoLogin = autoLogin;
        // Touching outside no longer dismisses the dialog; only the back key or the left button
        // cancel it.
        setCanceledOnTouchOutside(false);
        // An empty adapter means no supported accounts are listed yet, so they are fetched first.
        // Both branches end either by showing the list or by logging in with the cached type.
        if (this.adapter.isEmpty()) {
            showLoading();
            UserManager.getInstance().refreshAccounts(new WACallback() {
                private void handleLoginSuccess(int code, String message, LoginResult data) {
                    // When auto-login goes ahead, the loading dialog stays visible, because
                    // loginWithPlatform either reuses it or dismisses it.
                    LoginDialog.this.refreshAdapter(data.getAccounts());
                    String cachedType = LoginDialog.this.prefs.getString("wa_sdk_login_cached_type", "");
                    if (!LoginDialog.this.autoLogin || StringUtil.isEmpty(cachedType)) {
                        LoginDialog.this.dismissLoading();
                        LoginDialog.this.show();
                        return;
                    }
                    LoginDialog.this.loginWithPlatform(cachedType);
                }

                // The caller gets only the code and message; the data and the throwable are
                // dropped.
                private void handleLoginError(int code, String message, LoginResult data, Throwable err) {
                    LoginDialog.this.dismissLoading();
                    if (callback != null) {
                        callback.onError(code, message, null, null);
                    }
                }

                @Override
                public void onSuccess(int code, String message, Object data) {
                    handleLoginSuccess(code, message, (LoginResult) data);
                }

                @Override
                public void onError(int code, String message, Object data, Throwable err) {
                    handleLoginError(code, message, (LoginResult) data, err);
                }

                @Override
                public void onCancel() {
                    LoginDialog.this.dismissLoading();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        } else {
            // The same choice as after a fetch: show the list unless autoLogin is on and a cached
            // type exists.
            String cachedType = this.prefs.getString("wa_sdk_login_cached_type", "");
            if (!this.autoLogin || StringUtil.isEmpty(cachedType)) {
                show();
            } else {
                loginWithPlatform(cachedType);
            }
        }
    }
}
