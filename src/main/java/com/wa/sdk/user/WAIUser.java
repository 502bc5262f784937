/*
 * Defines the base type that every user-module component extends; WAUserProxy casts what
 * WAComponentFactory returns for the "USR" module to it and forwards its calls. Only initialize,
 * login, logout and onActivityResult are abstract. Every other method has an empty body or returns
 * null, so a subclass that does not override one does nothing and never invokes the callback it
 * was given. Results reach callers only through callbacks, except for onActivityResult and
 * queryWAUserIdAndWaite.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 用户系统抽象类
 */
public abstract class WAIUser {

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public abstract void initialize(Context context);

    /**
     * Empty by default, so the callback is never called unless a subclass overrides this.
     */
    public void loginWA(String userId, String token, String platform, String platformUserId, String platformToken,
                        WACallback<WALoginResult> callback, String extInfo) {

    }

    /**
     * 登录
     *
     * @param activity     上下文
     * @param callback     登录完成后的回调
     */
    public abstract void login(Activity activity, boolean async, WACallback<WALoginResult> callback, String combinedCode);

    /**
     * WAUserProxy.loginUI calls this on the "WINGA" component; without an override the caller's
     * callback is never invoked.
     */
    public void loginUI(Activity activity, boolean async, WACallback<WALoginResult> callback) {

    }

    /**
     * WAUserProxy.clearLoginCache calls this with no callback, so the default empty body gives no
     * sign of having done nothing.
     */
    public void clearLoginCache() {

    }

    /**
     * 登出
     */
    public abstract void logout();


    /**
     * The default neither binds nor reports, so the WABindCallback stays silent unless overridden.
     */
    public void bindingAccount(Activity activity, String extra, String combinedCode, WABindCallback callback) {

    }

    /**
     * WAUserProxy always passes refresh as true.
     */
    public void queryBoundAccount(boolean refresh, WACallback<WAAccountResult> callback) {

    }

    /**
     * Without an override the callback receives neither success nor error.
     */
    public void unBindAccount(String platformCode, String platformUserId, WACallback<WAResult> callback) {

    }

    public void createNewAccount(WACallback<WALoginResult> callback) {

    }

    /**
     * Returns null unless overridden, so callers must handle a null list rather than expecting
     * data back.
     */
    public List<WAUser> queryWAUserIdAndWaite(String uri, List<WAUser> data) {
        return null;
    }

    /**
     * The default body ignores both the activity and the callback.
     */
    public void openAccountManager(Activity activity, WAAccountCallback callback) {

    }

    /**
     * 获取当前账户的详情
     */
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
    }

    /**
     * 用于查询玩家实名制认证信息
     */
    public void queryLoginUserAuthenticateState(Activity activity, WACallback<Integer> callback) {
    }

    /**
     * Set session invalid listener
     *
     * @param listener Listener to set.
     */
    public void setSessionInvalidListener(WACallback<WAResult> listener) {
    }

    /**
     * Submit extend data to platform.
     *
     * @param type Type of the extend data
     * @param data Extend data
     */
    public void submitExtendData(String type, JSONObject data) {
    }

    /**
     * 需要在宿主调用所属Activity的onActivityResult方法中进行调用
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
