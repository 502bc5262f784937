package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * A plug-in of the platform: login, payment and tracking channels implement ILogin, IPayment and
 * ITrack. The name is the channel that Platform.login and Platform.buyProduct name, and the
 * component segment of its service paths.
 */
public abstract class Component {
    /** The activity Platform.setup was given; set before onTSDKSetup. */
    protected Activity activity;
    private final String name;

    protected Component(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Called once by Platform.setup; the first answer through callback counts, later ones are ignored. */
    public abstract void onTSDKSetup(AppInfo appInfo, SetupCallback callback);

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Asked when the player presses Back. Return true to own the decision and answer through
     * callback later; false lets the platform exit.
     */
    public boolean onBeforeExit(Platform.ExitCallback callback) {
        return false;
    }

    /**
     * Exchanges the channel's login (params: uid, token, loginType, thirdAccount) for a tsdk
     * session, makes it the current user and answers callback (may be null) on the main thread.
     */
    protected void exchangeSession(ILogin.Callback callback, JSONObject params) {
        Platform.getInstance().exchangeSession(this, callback, params);
    }

    public interface SetupCallback {
        void onSuccess();

        void onError(int code, String message);
    }
}
