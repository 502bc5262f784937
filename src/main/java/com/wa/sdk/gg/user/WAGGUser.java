/*
 * Exposes Google login through the WAIUser interface by forwarding each call to the
 * GoogleLoginManager singleton. The extras argument of login and the activity argument of
 * getAccountInfo are not used. The host activity must pass its results to onActivityResult,
 * otherwise the account-pick and error resolutions never complete.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;

public final class WAGGUser extends WAIUser
{
    @Override
    public void initialize(Context context)
    {
        GoogleLoginManager.getInstance().initialize(context);
    }

    @Override
    public void login(Activity activity, boolean forceLogin, WACallback callback, String extras)
    {
        GoogleLoginManager.getInstance().login(activity, forceLogin, callback);
    }

    @Override
    public void logout()
    {
        GoogleLoginManager.getInstance().logout();
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback callback)
    {
        GoogleLoginManager.getInstance().getAccountInfo(callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return GoogleLoginManager.getInstance().handleActivityResult(requestCode,resultCode,data);
    }
}
