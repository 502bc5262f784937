package com.wa.sdk.wa.user.ui;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;

/**
 * Outcome of the platform login started from the dialog. Success remembers the platform for the
 * next auto-login and closes the dialog; an error closes it and is reported; a cancel brings the
 * list back so another entry can be chosen.
 */
class PlatformLoginCallback implements WACallback {

    final LoginDialog owner;

    PlatformLoginCallback(LoginDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        owner.dismissLoading();
        WALoginResult result = (WALoginResult) data;
        if (result != null && !StringUtil.isEmpty(result.getPlatform())) {
            owner.prefs.saveString("wa_sdk_login_cached_type", result.getPlatform());
        }
        owner.dismiss();
        if (owner.callback != null) {
            owner.callback.onSuccess(code, message, data);
        }
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        owner.dismissLoading();
        owner.dismiss();
        if (owner.callback != null) {
            owner.callback.onError(code, message, data, throwable);
        }
    }

    @Override
    public void onCancel() {
        owner.dismissLoading();
        if (!owner.isShowing()) {
            owner.show();
        }
    }
}
