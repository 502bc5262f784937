package com.wa.sdk.fb.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.fb.FbBaseManager;
import com.wa.sdk.user.WAIUser;

/**
 * Facebook user component; every call goes to the FbLoginManager singleton.
 */
public class WAFBUser extends WAIUser {

    @Override
    public void initialize(Context context) {
        FbLoginManager.getInstance().initialize(context);
    }

    /**
     * With forceLogin only the Facebook account is returned (platform, platform user id and
     * token); otherwise the WA login with it follows. The extras argument is ignored.
     */
    @Override
    public void login(Activity activity, boolean forceLogin, WACallback callback, String extras) {
        FbLoginManager.getInstance().login(activity, forceLogin, callback);
    }

    @Override
    public void logout() {
        FbLoginManager.getInstance().logout();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return FbBaseManager.onActivityResult(requestCode, resultCode, data);
    }
}
