/*
 * Connects the host platform's component lifecycle and its login, logout, payment and tracking
 * interfaces to the WA SDK proxies. Setup initialises the core and payment proxies and reports
 * through the setup callback. The login UI, account manager, account switch and new-account flows
 * each build the same JSON (uid, token, loginType, thirdAccount), record the account ids in fields
 * and pass them to exchangeSession. The later flows reuse the callback saved by login, so they
 * rely on login having run first. Purchases query inventory before opening the pay UI, and
 * insedLogin is a separate path that finishes through InsideLoginTask.
 */
package com.rendatix.tsdk.plugin.ghwwa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.rendatix.tsdk.AppInfo;
import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ILogin;
import com.rendatix.tsdk.ILogout;
import com.rendatix.tsdk.IPayment;
import com.rendatix.tsdk.ITrack;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.UserInfo;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GhwWaCompontent extends Component implements ILogin, ILogout, IPayment, ITrack {
    /**
     * Third-party account id from the most recent successful login, switch or new account; logout
     * clears it but leaves _platform at its last value.
     */
    private String _platformUserId;
    private String _platform;

    public String getPlatformUserId() {
        return _platformUserId;
    }

    public String getPlatform() {
        return _platform;
    }

    public GhwWaCompontent() {
        // "ghw" is the same string InsideLoginTask passes to Platform.getServicePath.
        super("ghw");

    }

    @Override
    public void onTSDKSetup(AppInfo appInfo, final Component.SetupCallback mSteupCallback) {
        // The core proxy is initialised and configured before payment initialisation, and setup
        // only finishes from the pay callback, so payment init alone decides setup success or
        // failure.
        WACoreProxy.initialize(activity);
        WACoreProxy.setDebugMode(Platform.getInstance().isDebugMode());
        WAUserProxy.setLoginFlowType(1);

        WAPayProxy.initialize(activity, new WACallback<WAResult>() {

            @Override
            public void onSuccess(int i, String s, WAResult waResult) {
                mSteupCallback.onSuccess();
            }

            @Override
            public void onCancel() {
                // Every cancel path in this class reports code -100 with message "cancel".
                mSteupCallback.onError(-100, "cancel");
            }

            @Override
            public void onError(int i, String s, WAResult waResult, Throwable throwable) {
                mSteupCallback.onError(i, s);
            }
        });
    }

    /**
     * Saved by login so the account-change flows in trackEvent can finish their session exchange;
     * until login runs it is null and those flows pass null to exchangeSession.
     */
    ILogin.Callback logincallback = null;

    @Override
    public void login(final ILogin.Callback callback) {

        logincallback = callback;
        WAUserProxy.loginUI(activity, true, new WACallback<WALoginResult>() {

            @Override
            public void onSuccess(int i, String s, WALoginResult waLoginResult) {
                JSONObject params = new JSONObject();
                try {
                    params.put("uid", waLoginResult.getUserId());
                    params.put("token", waLoginResult.getToken());
                    params.put("loginType", waLoginResult.getPlatform());
                    params.put("thirdAccount", waLoginResult.getPlatformUserId());
                    // The ids are recorded before exchangeSession starts, so the getters report
                    // the new account whatever the exchange result is.
                    _platformUserId = waLoginResult.getPlatformUserId();
                    _platform = waLoginResult.getPlatform();
                    exchangeSession(callback, params);

                } catch (JSONException e) {
                    // A JSONException ends here with a stack trace only; the callback gets no
                    // reply on this path.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                callback.onError(-100, "cancel");
            }


            @Override
            public void onError(int i, String s, WALoginResult waLoginResult, Throwable throwable) {
                callback.onError(i, s);
            }
        });
    }

    @Override
    public void logout(ILogout.Callback callback) {
        // Logout completes synchronously: success is reported right after the WA logout call,
        // without waiting on any result.
        WAUserProxy.logout();
        _platformUserId = null;
        callback.onSuccess();
    }

    @Override
    public void recharge(long orderId, int coins, int rechargeRate, String serverId, String gameUid, String userdata, IPayment.Callback callback) {

    }

    @Override
    public void buyProduct(final long orderId, final String productId, String serverId, String gameUid, String userdata, final IPayment.Callback callback) {
        // Inventory is queried first; the pay UI opens only after the query succeeds, and the
        // returned SKU data is not inspected.
        WAPayProxy.queryInventory(new WACallback<WASkuResult>() {
            @Override
            public void onSuccess(int i, String s, WASkuResult waResult) {
                Platform.debug("WAPayProxy.queryInventory: success!");
                doBuy(productId, orderId, callback);
            }

            @Override
            public void onCancel() {
                callback.onError(-100, "cancel");
            }

            @Override
            public void onError(int i, String s, WASkuResult waResult, Throwable throwable) {
                Platform.debug("WAPayProxy.queryInventory: onError!");
                callback.onError(i, s);
            }
        });


    }

    private void doBuy(final String productId, final long orderId, final IPayment.Callback callback) {
        // The numeric order id is sent as its decimal text, e.g. 1234 becomes "1234".
        WAPayProxy.payUI(activity, productId, orderId + "", new WACallback<WAPurchaseResult>() {
            @Override
            public void onSuccess(int i, String s, WAPurchaseResult waPurchaseResult) {
                callback.onSuccess();

            }

            @Override
            public void onCancel() {
                callback.onError(-100, "cancel");
            }

            @Override
            public void onError(int i, String s, WAPurchaseResult waPurchaseResult, Throwable throwable) {
                callback.onError(i, s);
            }
        });
    }

    @Override
    public void reportGameData(String serverId, String serverName, String gameUid, String gameNickname, int gameLevel) {
        // Only server id, level and game user id are forwarded; serverName and gameNickname are
        // dropped.
        WACoreProxy.setServerId(serverId);
        WACoreProxy.setLevel(gameLevel);
        WACoreProxy.setGameUserId(gameUid);
    }


    @Override
    public void trackEvent(String eventId, Map params) {
        // Dispatches on fixed event ids; any other id does nothing, and eventId must be non-null
        // since equals is called on it.
        if (eventId.equals("queryBoundAccount")) {
            // When the login account changes, the session is rebuilt with the stored login
            // callback; bound-account changes are ignored.
            WAUserProxy.openAccountManager(Platform.getInstance().getActivity(), new WAAccountCallback() {
                @Override
                public void onLoginAccountChanged(WALoginResult result) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("uid",result.getUserId());
                        params.put("token",result.getToken());
                        params.put("loginType", result.getPlatform());
                        params.put("thirdAccount", result.getPlatformUserId());
                        _platformUserId = result.getPlatformUserId();
                        _platform = result.getPlatform();
                        exchangeSession(logincallback,params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBoundAccountChanged(boolean bounded, WABindResult result) {
                }
            });
        } else if (eventId.equals("switchAccountfacebook") || eventId.equals("switchAccountgoogle")) {
            // "switchAccountfacebook" selects "FACEBOOK"; the only other id reaching this branch,
            // "switchAccountgoogle", selects "GOOGLE".
            String plamformType;
            if (eventId.equals("switchAccountfacebook")) {
                plamformType="FACEBOOK";
            }else {
                plamformType="GOOGLE";
            }
            Log.w("waa","切换帐号......................................................");
            Log.w("waa",eventId);


            WAUserProxy.switchAccount(Platform.getInstance().getActivity(), plamformType, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int i, String s, WALoginResult waLoginResult) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("uid", waLoginResult.getUserId());
                        params.put("token", waLoginResult.getToken());
                        params.put("loginType", waLoginResult.getPlatform());
                        params.put("thirdAccount", waLoginResult.getPlatformUserId());
                        _platformUserId = waLoginResult.getPlatformUserId();
                        _platform = waLoginResult.getPlatform();
                        exchangeSession(logincallback,params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // A cancelled or failed switch reaches no callback, so the caller is never told.
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(int i, String s, WALoginResult waLoginResult, Throwable throwable) {

                }
            });
        } else if (eventId.equals("createNewAccount")) {
            WAUserProxy.createNewAccount(new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int i, String s, WALoginResult result) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("uid", result.getUserId());
                        params.put("token", result.getToken());
                        params.put("loginType", result.getPlatform());
                        params.put("thirdAccount", result.getPlatformUserId());
                        _platformUserId = result.getPlatformUserId();
                        _platform = result.getPlatform();
                        exchangeSession(logincallback,params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Outside the try block, so the login cache is cleared even when building the
                    // params threw.
                    WAUserProxy.clearLoginCache();
                }

                @Override
                public void onCancel() {


                }

                @Override
                public void onError(int i, String s, WALoginResult result, Throwable throwable) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is offered to the pay, user and social proxies in that order; the first one
        // that returns true consumes it and the rest are skipped. Only a result none of them
        // claims reaches super.
        if (WAPayProxy.onActivityResult(requestCode, resultCode, data) ||
                WAUserProxy.onActivityResult(requestCode, resultCode, data) ||
                WASocialProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        WAPayProxy.onDestroy();
    }


    @Override
    public void onResume() {
        // The heartbeat starts on resume and stops on pause, so it runs only while the activity is
        // in the foreground.
        WATrackProxy.startHeartBeat(activity);
    }

    @Override
    public void onPause() {
        WATrackProxy.stopHeartBeat(activity);
    }

    @Override
    public boolean onBeforeExit(final Platform.ExitCallback callback) {
        // setCancelable(false) means the back key cannot dismiss the dialog; the user must choose
        // Quit or Cancel, which reach callback.onSuccess or callback.onCancel.
        new AlertDialog.Builder(this.activity)
                .setMessage("Are you sure you want to quit?")
                .setCancelable(false)
                .setPositiveButton("Quit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callback.onSuccess();
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
        return true; // don't exit unless we explicitly call it.
    }

    /**
     * Result callback for insedLogin and InsideLoginTask, separate from ILogin.Callback.
     */
    public interface Callback {
        void onSuccess();

        void onError(int code, String message);
    }


    /**
     * Unlike login, this takes loginType, thirdAccount and openId from userInfo rather than the WA
     * result, leaves the account fields untouched and finishes through InsideLoginTask instead of
     * exchangeSession.
     */
    public void insedLogin(final UserInfo userInfo, final Callback callback) {
        Platform.debug("GHW InsedLogin start");
        // The extra argument is single-quoted JSON-like text where openId is inserted raw and only
        // the session is quoted: openId 42 and session abc give {'appSelfLogin': true,
        // 'appUserId': 42, 'appToken':"abc", 'extInfo': 42 }.
        WAUserProxy.login(this.activity, "WINGA", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int i, String s, WALoginResult waLoginResult) {
                JSONObject params = new JSONObject();
                try {
                    params.put("uid", waLoginResult.getUserId());
                    params.put("token", waLoginResult.getToken());
                    params.put("loginType", userInfo.loginType);
                    params.put("thirdAccount", userInfo.thirdAccount);
                    params.put("openId", userInfo.openId);

                    Platform.debug("GHW InsedLogin success!");
                    InsideLoginTask insideLoginTask = new InsideLoginTask(params, callback);
                    // Runs asynchronously; the callback fires later from the task's onPostExecute,
                    // not from this method.
                    insideLoginTask.execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                callback.onError(-100, "cancel");
                Platform.debug("GHW InsedLogin onCancel!");
            }


            @Override
            public void onError(int i, String s, WALoginResult waLoginResult, Throwable throwable) {
                callback.onError(i, s);
                Platform.debug("GHW InsedLogin onError!");
            }

        }, "{'appSelfLogin': true, 'appUserId': " + userInfo.openId + ", 'appToken':" + JSONObject.quote(userInfo.session) + ", 'extInfo': " + userInfo.openId + " }");
    }

}
