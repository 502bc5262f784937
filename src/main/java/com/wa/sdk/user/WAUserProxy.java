/*
 * Routes the SDK's public user calls to user components: each method asks WAComponentFactory for a
 * WAIUser by platform code and the module "USR", then forwards the call. Account-management calls
 * always use the "WINGA" component, while login, getAccountInfo and the three instance methods
 * take the platform from the caller. When no component loads, most methods send -102 or 400 to the
 * callback if one is given and otherwise return quietly. logout and onActivityResult instead walk
 * every component registered for "USR" in WASdkProperties. queryLoginUserAuthenticateState,
 * setSessionInvalidListener and submitExtendData are instance methods, so they need an instance.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 用户模块代理类
 */
public final class WAUserProxy {


    /**
     * Stores the value in the shared WASdkProperties singleton; no method in this class reads it
     * back.
     */
    public static void setLoginFlowType(int loginFlowType) {
        WASdkProperties.getInstance().setLoginFlowType(loginFlowType);
    }

    /**
     * 登录
     *
     * @param activity     上下文
     * @param combinedCode 登录平台
     * @param callback     登录完成后的回调
     * @param extData      扩展信息
     */
    public static void login(Activity activity, String combinedCode, WACallback<WALoginResult> callback, String extData) {
        // A null result means no user component could be loaded for combinedCode; the error
        // reaches the caller only through the callback.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(combinedCode, "USR");
        if (user == null) {
            String err = "Login api not supported for " + combinedCode + " platform : load api failed";
            if (callback != null) {
                callback.onError(-102, err, null, null);
            }
        } else {
            // Always requests a non-async login; extData is passed through unchanged as the last
            // argument.
            user.login(activity, false, callback, extData);
        }
    }

    public static void loginUI(Activity activity, boolean async, WACallback<WALoginResult> callback) {
        // UI login is tied to the "WINGA" component whatever platform the user later picks.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            String err = "Login api not supported ui login : load api failed";
            if (callback != null) {
                callback.onError(-102, err, null, null);
            }
        } else {
            user.loginUI(activity, async, callback);
        }
    }
    public static void clearLoginCache() {
        // With no callback to notify, a missing component makes this a silent no-op.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            user.clearLoginCache();
        }
    }

    /**
     * 登出
     */
    public static void logout() {
        // Logs out of every registered user component, not only the one last used; a component
        // that fails to load is skipped without any error.
        Map<String, WAComponent> userComponents = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : userComponents.values()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
                user.logout();
            }
        }
    }

    public static void bindingAccount(Activity activity, String extra, String combinedCode, WABindCallback callback) {
        // If the component cannot be loaded, the callback gets the error. The log line is written
        // only when a callback was given.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");

        if (user == null) {
            String err = "WA account manager not supported";
            if (callback != null) {
                LogUtil.e("_INTERFACE_3.5.2", "WAUserProxy--" + err);
                callback.onError(-102, err, null, null);
            }
        } else {
            user.bindingAccount(activity, extra, combinedCode, callback);
        }
    }

    /**
     * Same failure handling as bindingAccount: error -102 and a log line, both only when a
     * callback is given.
     */
    public static void queryBoundAccount(WACallback<WAAccountResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            String err = "WA account manager not supported";
            if (callback != null) {
                LogUtil.e("_INTERFACE_3.5.2", "WAUserProxy--" + err);
                callback.onError(-102, err, null, null);
            }
        } else {
            // refresh is fixed to true; callers of this proxy cannot choose the other path.
            user.queryBoundAccount(true, callback);
        }
    }

    /**
     * Goes to the "WINGA" component whatever platformCode names; platformCode only tells that
     * component which binding to remove.
     */
    public static void unBindAccount(String platformCode, String platformUserId, WACallback<WAResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            String err = "WA account manager not supported";
            if (callback != null) {
                LogUtil.e("_INTERFACE_3.5.2", "WAUserProxy--" + err);
                callback.onError(-102, err, null, null);
            }
        } else {
            user.unBindAccount(platformCode, platformUserId, callback);
        }
    }

    /**
     * 切换账号
     *
     * @param activity     上下文
     * @param combinedCode 登录平台
     * @param callback     切换完成后的回调
     */
    public static void switchAccount(Activity activity, String combinedCode, WACallback<WALoginResult> callback) {
        // Logs out of all user components first, then logs in to combinedCode with no extData; if
        // the login component then fails to load, the user stays logged out and the callback
        // receives -102.
        logout();

        login(activity, combinedCode, callback, null);
    }

    /**
     * Creating an account is also bound to "WINGA", with the same -102 reporting as the other
     * account calls.
     */
    public static void createNewAccount(WACallback<WALoginResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");

        if (user == null) {
            String err = "WA account manager not supported";
            if (callback != null) {
                LogUtil.e("_INTERFACE_3.5.2", "WAUserProxy--" + err);
                callback.onError(-102, err, null, null);
            }
        } else {
            user.createNewAccount(callback);
        }
    }

    public static void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        // Unlike the other account calls, a missing component is only logged, and only when a
        // callback exists; the callback itself gets no error.
        if (user == null) {
            String err = "WA account manager not supported";
            if (callback != null) {
                LogUtil.e("_INTERFACE_3.5.2", "WAUserProxy--" + err);
            }
        } else {
            user.openAccountManager(activity, callback);
        }
    }

    /**
     * 获取当前账户信息
     */
    public static void getAccountInfo(Activity activity, String platform, WACallback<WAUser> callback) {
        // Uses error code 400 rather than -102, and logs the failure whether or not a callback was
        // given.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Get account info failed: Platform \"" + platform + "\" not found");
        } else {
            user.getAccountInfo(activity, callback);
        }
    }

    /**
     * 用于查询玩家实名制认证信息
     */
    public void queryLoginUserAuthenticateState(Activity activity, String platform, WACallback<Integer> callback) {
        // Same 400 handling as getAccountInfo, with the platform supplied by the caller.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2",
                    "Query loginUser authenticate state failed: Platform \"" + platform + "\" not found");
        } else {
            user.queryLoginUserAuthenticateState(activity, callback);
        }
    }

    /**
     * Set session invalid listener.
     *
     * @param listener Listener to set.
     */
    public void setSessionInvalidListener(String platform, WACallback<WAResult> listener) {
        // The listener doubles as the error channel: if the platform is missing, it receives the
        // 400 error instead of being installed.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (listener != null) {
                listener.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2",
                    "Set session invalid listener failed: Platform \"" + platform + "\" not found");
        } else {
            user.setSessionInvalidListener(listener);
        }
    }

    /**
     * Submit extend data
     *
     * @param type Type of the extend data
     * @param data Extend data
     */
    public void submitExtendData(String platform, String type, JSONObject data) {
        // No callback exists here, so a missing platform is only logged and the data is dropped.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            LogUtil.e("_INTERFACE_3.5.2", "Submit extend data failed: Platform \"" + platform + "\" not found");
        } else {
            user.submitExtendData(type, data);
        }
    }

    /**
     * 需要在宿主调用所属Activity的onActivityResult方法中进行调用
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered component gets the result even after one has handled it; |= makes the
        // return true if any component returns true. Example: components returning false, true,
        // false give true. With no registered components the result is false.
        Map<String, WAComponent> userComponents = WASdkProperties.getInstance().getComponentsByModule("USR");
        boolean result = false;
        for (WAComponent component : userComponents.values()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
                result |= user.onActivityResult(requestCode, resultCode, data);
            }
        }
        return result;
    }
}
