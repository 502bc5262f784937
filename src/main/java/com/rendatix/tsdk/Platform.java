/*
 * Routes a game's login, payment, tracking and activity lifecycle calls to named channel
 * components through one shared instance. setup posts the signed app ids to the service, keeps the
 * answered recharge rate, then registers and sets up the components; login hands a component a
 * relay, and the component's session exchange makes the current user; buyProduct first creates a
 * service order with that user's session, then starts the payment component. Service calls each
 * run on a new thread and answer on the main thread. AtomicBoolean guards in the relays drop
 * repeated answers from components, and Delegate forwards lifecycle events to the registered
 * components.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.rendatix.tsdk.track.TrackEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The tsdk platform. setup fetches the app's data from the tsdk service and sets up the
 * components; login, payment and tracking go to them by channel name; the current user comes from
 * the service's session exchange. Each callback to the game is answered once per call, on the main
 * thread. Usable before setup: there are no components then.
 */
public class Platform {
    private static final String TAG = "TSDK";
    /** A service request failed (network, HTTP status, an answer that is not JSON). */
    private static final int ERROR_REQUEST = -400;
    /** No component of that name does the job, or setup has not run. */
    private static final int ERROR_CHANNEL = -401;
    /** The job needs a logged-in user. */
    private static final int ERROR_LOGIN = -402;

    /**
     * The single instance behind getInstance and the static helpers debug and getServicePath,
     * created when the class loads.
     */
    private static final Platform INSTANCE = new Platform();

    /**
     * Cleared and refilled by each setup; copy-on-write, so each for-each loop walks a snapshot
     * and a component added or a list cleared mid-loop does not disturb it.
     */
    private final List<Component> components = new CopyOnWriteArrayList<Component>();
    private final Delegate delegate = new Delegate();
    private final TicketSystem ticketSystem = new TicketSystem();
    /**
     * Set by setup before its request; null until then, which openHelp and onBackPressed check.
     */
    private volatile Activity activity;
    /**
     * Null before setup; getServicePath, isDebugMode and newBody then use no host, no debug and no
     * app fields.
     */
    private volatile SetupParams params;
    /**
     * Cleared by setup and set only when the setup request succeeds, so a failed setup leaves it
     * null.
     */
    private volatile AppInfo appInfo;
    /**
     * Replaced by each successful session exchange; buyProduct refuses with -402 while it is null,
     * and newBody(true) adds its openId and session.
     */
    private volatile UserInfo currentUser;
    private volatile OnRestartListener onRestartListener;
    /**
     * True between Delegate.onResume and Delegate.onPause, so components that finish setup late
     * can still be resumed.
     */
    private volatile boolean resumed;

    public static Platform getInstance() {
        return INSTANCE;
    }

    /**
     * Logs only when setup params exist and asked for debug mode; before setup nothing is logged.
     */
    public static void debug(String message) {
        if (INSTANCE.isDebugMode()) {
            Log.d(TAG, message);
        }
    }

    /** {serviceHost}/{component}/{action}. */
    public static String getServicePath(String component, String action) {
        // Reads params once so a concurrent setup cannot swap them between the check and the use.
        // Example: host H, component tsdk, action setup gives H/tsdk/setup; before setup the same
        // call gives /tsdk/setup.
        SetupParams setup = INSTANCE.params;
        return (setup == null ? "" : setup.serviceHost) + "/" + component + "/" + action;
    }

    public boolean isDebugMode() {
        SetupParams setup = params;
        return setup != null && setup.debugMode;
    }

    public Activity getActivity() {
        return activity;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public TicketSystem getTicketSystem() {
        return ticketSystem;
    }

    /**
     * Read in exchangeSession only when a later exchange yields a different openId; null turns
     * that notice off.
     */
    public void setOnRestartListener(OnRestartListener listener) {
        onRestartListener = listener;
    }

    /**
     * Starts the platform for activity: asks the service for the app's data, then hands each
     * component the activity and sets it up. callback hears once: success when every component
     * succeeded, else the first error.
     */
    public void setup(Activity activity, SetupParams params, List<Component> components, final SetupCallback callback) {
        // Resets the user, app data and component list before the request, so a repeated setup
        // starts over and components of an earlier setup stop getting lifecycle calls.
        this.activity = activity;
        this.params = params;
        this.appInfo = null;
        this.currentUser = null;
        this.components.clear();
        // Copies the caller's list so later changes to it do not alter which components join.
        final List<Component> joining = new ArrayList<Component>(components);
        JSONObject body = newBody(false);
        // The setup request is signed with the MD5 hex of appId, canId and appKey joined as text;
        // e.g. appId 7, canId 2 and appKey k hash the string 72k.
        put(body, "sign", md5(params.appId + "" + params.canId + params.appKey));
        request(getServicePath("tsdk", "setup"), body, new Answer() {
            @Override
            public void onOk(JSONObject response) throws JSONException {
                // A missing or non-integer rechargeRate throws here, which request turns into
                // onFail with -400, so setup reports an error and no component is set up.
                appInfo = new AppInfo(response.getInt("rechargeRate"));
                setupComponents(joining, callback);
            }

            @Override
            public void onFail(int code, String message) {
                // The service's code and message reach the game unchanged; the components are not
                // set up in this case.
                callback.onError(code, message);
            }
        });
    }

    /**
     * Runs on the main thread from the setup answer. Each component gets its own answered flag
     * while all share the waiting count and the reported flag, so the game callback fires once:
     * after the last success, or at the first error.
     */
    private void setupComponents(final List<Component> joining, final SetupCallback callback) {
        // A one-element array so the anonymous callbacks can count it down; it also serves as
        // their lock.
        final int[] waiting = {joining.size()};
        final AtomicBoolean reported = new AtomicBoolean();
        // With no components no answer will ever come, so success is reported at once.
        if (joining.isEmpty()) {
            reported.set(true);
            callback.onSuccess(appInfo);
        }
        for (Component component : joining) {
            // The activity and registration come before onTSDKSetup, so a component already has
            // its activity and receives Delegate calls while its setup runs.
            component.activity = activity;
            components.add(component);
            component.onTSDKSetup(appInfo, new Component.SetupCallback() {
                private final AtomicBoolean answered = new AtomicBoolean();

                @Override
                public void onSuccess() {
                    answer(true, 0, null);
                }

                @Override
                public void onError(int code, String message) {
                    answer(false, code, message);
                }

                private void answer(final boolean ok, final int code, final String message) {
                    synchronized (waiting) {
                        // Drops any answer after the outcome was reported, and a second answer
                        // from the same component; e.g. a component that fails and then succeeds
                        // counts only as the failure.
                        if (reported.get() || !answered.compareAndSet(false, true)) {
                            debug("setup answer dropped: " + (ok ? "success" : code + " " + message));
                            return;
                        }
                        // Each success counts down; with three components the third success takes
                        // waiting from 1 to 0 and reports. An error skips the count and reports at
                        // once.
                        if (ok && --waiting[0] > 0) {
                            return;
                        }
                        // Set inside the lock so no other answer can report as well.
                        reported.set(true);
                    }
                    // Posted because components may answer from any thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ok) {
                                callback.onError(code, message);
                                return;
                            }
                            // The activity was resumed before the components joined.
                            if (resumed) {
                                // Only on success: after an error no joined component is resumed
                                // here.
                                for (Component joined : joining) {
                                    joined.onResume();
                                }
                            }
                            callback.onSuccess(appInfo);
                        }
                    });
                }
            });
        }
    }

    /** Logs in through the ILogin component named channel. */
    public void login(String channel, ILogin.Callback callback) {
        // The relay is made before the channel check, so even the missing-channel error reaches
        // the game posted on the main thread.
        final LoginRelay relay = new LoginRelay(callback);
        final Component component = find(channel);
        // instanceof is also false for null, so an unknown channel and a component without login
        // both give -401.
        if (!(component instanceof ILogin)) {
            relay.onError(ERROR_CHANNEL, "No login channel " + channel);
            return;
        }
        // Components are called on the main thread; runOnMain runs inline when already there.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ((ILogin) component).login(relay);
            }
        });
    }

    /**
     * Reached through Component.exchangeSession; the request goes to that component's own login
     * path, e.g. {host}/{name}/login.
     */
    void exchangeSession(Component component, final ILogin.Callback callback, final JSONObject login) {
        JSONObject body = newBody(false);
        // Copies each channel login field next to the app's appId and canId.
        for (Iterator<String> keys = login.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(body, key, login.opt(key));
        }
        request(getServicePath(component.getName(), "login"), body, new Answer() {
            @Override
            public void onOk(JSONObject response) throws JSONException {
                UserInfo user = new UserInfo();
                // openId, session, timestamp and sign are required: a missing one throws before
                // currentUser changes, and the exchange fails with -400.
                user.openId = response.getInt("openId");
                user.session = response.getString("session");
                user.timestamp = response.getLong("timestamp");
                user.sign = response.getString("sign");
                // loginType and thirdAccount fall back to what the channel sent when the service
                // leaves them out.
                user.loginType = response.optString("loginType", login.optString("loginType"));
                user.thirdAccount = response.optString("thirdAccount", login.optString("thirdAccount"));
                // The user is replaced before the listener runs, so onRestart already sees the new
                // user through getCurrentUser.
                UserInfo previous = currentUser;
                currentUser = user;
                OnRestartListener listener = onRestartListener;
                // Only a switch between two different openIds restarts the game; the first login
                // and a re-login of the same openId do not. E.g. 5 then 9 restarts, 5 then 5 does
                // not.
                if (previous != null && previous.openId != user.openId && listener != null) {
                    listener.onRestart();
                }
                answerLogin(callback, user, 0, null);
            }

            @Override
            public void onFail(int code, String message) {
                answerLogin(callback, null, code, message);
            }
        });
    }

    /**
     * A LoginRelay from login is answered with exchanged set, so each later exchange also reaches
     * the game; any other callback, possibly null, is called directly on the main thread where
     * request delivers.
     */
    private static void answerLogin(ILogin.Callback callback, UserInfo user, int code, String message) {
        if (callback instanceof LoginRelay) {
            ((LoginRelay) callback).answer(true, user, code, message);
        } else if (callback != null && user != null) {
            callback.onSuccess(user);
        } else if (callback != null) {
            callback.onError(code, message);
        }
    }

    /** Hands the arguments in this order to every ITrack component. */
    public void reportGameData(final String serverId, final String serverName, final String gameUid,
                               final String gameNickname, final int gameLevel) {
        // Runs inline on the main thread or is posted there; components get the report in
        // registration order.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Component component : components) {
                    if (component instanceof ITrack) {
                        ((ITrack) component).reportGameData(serverId, serverName, gameUid, gameNickname, gameLevel);
                    }
                }
            }
        });
    }

    public void trackEvent(TrackEvent event) {
        // Hands over the event's own params map itself, not a copy.
        trackEvent(event.getEventId(), event.getParams());
    }

    /** Hands the event unchanged to every ITrack component. */
    public void trackEvent(final String eventId, final Map<String, Object> params) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Component component : components) {
                    if (component instanceof ITrack) {
                        ((ITrack) component).trackEvent(eventId, params);
                    }
                }
            }
        });
    }

    /**
     * Creates the order on the service for the current user, then hands its id to the IPayment
     * component named channel.
     */
    public void buyProduct(String channel, final String productId, final String serverId, final String gameUid,
                           final String userdata, final IPayment.Callback callback) {
        // Guards the game's callback: the first answer, whether from the checks below, the order
        // request or the payment component, is posted to the main thread, and later ones are
        // dropped.
        final IPayment.Callback relay = new IPayment.Callback() {
            private final AtomicBoolean answered = new AtomicBoolean();

            @Override
            public void onSuccess() {
                if (answered.compareAndSet(false, true)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onError(final int rc, final String message) {
                if (answered.compareAndSet(false, true)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(rc, message);
                        }
                    });
                }
            }
        };
        final Component component = find(channel);
        // -401 when the channel is unknown or takes no payments; checked before login, so it wins
        // when both fail.
        if (!(component instanceof IPayment)) {
            relay.onError(ERROR_CHANNEL, "No payment channel " + channel);
            return;
        }
        // -402 before any request when nobody has logged in.
        if (currentUser == null) {
            relay.onError(ERROR_LOGIN, "Not logged in");
            return;
        }
        // The order carries the user's openId and session besides the app ids.
        JSONObject body = newBody(true);
        put(body, "productId", productId);
        put(body, "serverId", serverId);
        put(body, "gameUid", gameUid);
        put(body, "userdata", userdata);
        // The order path uses the channel name, e.g. channel pay gives {host}/pay/order.
        request(getServicePath(channel, "order"), body, new Answer() {
            @Override
            public void onOk(JSONObject response) throws JSONException {
                // Without an orderId the answer throws and becomes -400, and the payment component
                // is never called.
                long orderId = response.getLong("orderId");
                debug("order " + orderId + " for " + productId);
                ((IPayment) component).buyProduct(orderId, productId, serverId, gameUid, userdata, relay);
            }

            @Override
            public void onFail(int code, String message) {
                relay.onError(code, message);
            }
        });
    }

    /** Opens the service's help page for lang and the current user. */
    public void openHelp(LangType lang) {
        // activity and params are set together by setup, so returning on a null activity keeps
        // params from being read before setup.
        Activity current = activity;
        if (current == null) {
            Log.w(TAG, "openHelp before setup");
            return;
        }
        UserInfo user = currentUser;
        // Example: lang en, appId 7 and openId 42 give {host}/tsdk/help?lang=en&appId=7&openId=42;
        // without a user the openId part is left off.
        String url = getServicePath("tsdk", "help") + "?lang=" + lang.name() + "&appId=" + params.appId
                + (user == null ? "" : "&openId=" + user.openId);
        current.startActivity(new Intent(current, HelpActivity.class).putExtra(HelpActivity.EXTRA_URL, url));
    }

    /**
     * First registered component whose name equals channel exactly; null when none matches or
     * before setup.
     */
    private Component find(String channel) {
        for (Component component : components) {
            if (component.getName().equals(channel)) {
                return component;
            }
        }
        return null;
    }

    /** The fields every service request carries: the app, and the current user's session if asked. */
    JSONObject newBody(boolean withUser) {
        // Reads params and currentUser once each so a concurrent setup or login cannot mix values.
        // Without setup the body has no app ids; withUser with nobody logged in adds nothing.
        JSONObject body = new JSONObject();
        SetupParams setup = params;
        if (setup != null) {
            put(body, "appId", setup.appId);
            put(body, "canId", setup.canId);
        }
        UserInfo user = currentUser;
        if (withUser && user != null) {
            put(body, "openId", user.openId);
            put(body, "session", user.session);
        }
        return body;
    }

    /**
     * JSONObject.put throws a checked JSONException, for instance for a non-finite number; this
     * turns it into an unchecked IllegalArgumentException naming the key.
     */
    static void put(JSONObject body, String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** The answer of a service request, on the main thread; onOk only for answers with "ok": true. */
    interface Answer {
        /**
         * May throw when a required field is missing; request then calls onFail with -400.
         */
        void onOk(JSONObject response) throws JSONException;

        void onFail(int code, String message);
    }

    /** Posts body to url off the main thread. A refusal gives its "code" (else -400) and "message". */
    void request(final String url, final JSONObject body, final Answer answer) {
        // Each call starts its own thread named tsdk-request.
        debug("request " + url + " " + body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                // Starts at -400 so exceptions and refusals without a code report -400.
                int code = ERROR_REQUEST;
                String message;
                try {
                    response = RequestHelper.doPost(url, body);
                    // A refusal passes the service's message on; an exception's text replaces it.
                    message = response.optString("message");
                    // An answer without ok true is a refusal: {"ok":false,"code":-7} gives
                    // onFail(-7, message), {"ok":false} gives -400.
                    if (!response.optBoolean("ok")) {
                        code = response.optInt("code", ERROR_REQUEST);
                        response = null;
                    }
                } catch (Exception e) {
                    message = e.toString();
                }
                if (response == null) {
                    Log.w(TAG, url + " failed: " + code + " " + message);
                }
                final JSONObject ok = response;
                final int failCode = code;
                final String failMessage = message;
                // Both outcomes are delivered on the main thread, never on this request thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok == null) {
                            answer.onFail(failCode, failMessage);
                            return;
                        }
                        // A JSONException from onOk turns into onFail, so a malformed answer still
                        // reaches the failure path.
                        try {
                            answer.onOk(ok);
                        } catch (JSONException e) {
                            Log.w(TAG, url + " answered " + ok, e);
                            answer.onFail(ERROR_REQUEST, e.toString());
                        }
                    }
                });
            }
        }, "tsdk-request").start();
    }

    static void post(Runnable runnable) {
        // Always queues, even on the main thread, so the runnable runs after the current work
        // finishes.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline on the main thread so the call happens before returning; from other threads
        // it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger(1, …) reads the digest as positive and %032x pads to 32 hex digits,
            // keeping leading zeros of a digest that starts with a zero byte.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The callback a login call hands its component: one answer for the call itself, and one for
     * each session exchange made with it later (account switch, new account).
     */
    static final class LoginRelay implements ILogin.Callback {
        private final ILogin.Callback target;
        /**
         * Set by the first answer of either kind; after that only answers marked exchanged pass.
         */
        private final AtomicBoolean answered = new AtomicBoolean();

        LoginRelay(ILogin.Callback target) {
            this.target = target;
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            answer(false, userInfo, 0, null);
        }

        @Override
        public void onError(int code, String message) {
            answer(false, null, code, message);
        }

        /**
         * Exchanged answers come from answerLogin after a session exchange and always pass; a
         * component's own onSuccess or onError passes only if nothing answered before. Example: an
         * exchange success followed by the component's own onError delivers only the success.
         */
        void answer(boolean exchanged, final UserInfo user, final int code, final String message) {
            if (!answered.compareAndSet(false, true) && !exchanged) {
                debug("login answer dropped: " + code + " " + message);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // A null user means failure, so a component calling onSuccess(null) reaches
                    // the game as onError(0, null).
                    if (user != null) {
                        target.onSuccess(user);
                    } else {
                        target.onError(code, message);
                    }
                }
            });
        }
    }

    /** The activity's lifecycle, handed on to every component. */
    public class Delegate {
        public void onNewIntent(Intent intent) {
            for (Component component : components) {
                component.onNewIntent(intent);
            }
        }

        public void onPause() {
            // Cleared before components hear it, so setupComponents does not resume components
            // that finish setup while paused.
            resumed = false;
            for (Component component : components) {
                component.onPause();
            }
        }

        public void onRestart() {
            for (Component component : components) {
                component.onRestart();
            }
        }

        public void onResume() {
            // Set first, so components that finish setup later get their onResume from
            // setupComponents.
            resumed = true;
            for (Component component : components) {
                component.onResume();
            }
        }

        public void onStop() {
            for (Component component : components) {
                component.onStop();
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (Component component : components) {
                component.onActivityResult(requestCode, resultCode, data);
            }
        }

        public void onDestroy() {
            for (Component component : components) {
                component.onDestroy();
            }
        }

        public void onConfigurationChanged(Configuration newConfig) {
            for (Component component : components) {
                component.onConfigurationChanged(newConfig);
            }
        }

        /**
         * The first component whose onBeforeExit returns true decides through the callback; when
         * none does, the app exits. Exiting finishes the activity and ends the process.
         */
        public void onBackPressed() {
            // Before setup there is no activity and the press is ignored.
            final Activity current = activity;
            if (current == null) {
                return;
            }
            // The first onSuccess finishes the activity and kills the process; onCancel marks it
            // answered, so a later onSuccess does nothing.
            ExitCallback exit = new ExitCallback() {
                private final AtomicBoolean answered = new AtomicBoolean();

                @Override
                public void onSuccess() {
                    if (answered.compareAndSet(false, true)) {
                        current.finish();
                        Process.killProcess(Process.myPid());
                    }
                }

                @Override
                public void onCancel() {
                    answered.set(true);
                }
            };
            // Components are asked in registration order; the first returning true stops the loop
            // and later ones are not asked.
            for (Component component : components) {
                if (component.onBeforeExit(exit)) {
                    return;
                }
            }
            // No component claimed the decision, so the app exits at once.
            exit.onSuccess();
        }
    }

    /**
     * appId, appKey and canId are fixed; the setters return this so they chain, e.g. new
     * SetupParams(7, k, 2).setServiceHost(h).setDebugMode(true).
     */
    public static class SetupParams {
        final int appId;
        final String appKey;
        final int canId;
        /**
         * Platform keeps this same object, so changing serviceHost or debugMode after setup
         * affects later paths and logging.
         */
        String serviceHost;
        boolean debugMode;

        public SetupParams(int appId, String appKey, int canId) {
            this.appId = appId;
            this.appKey = appKey;
            this.canId = canId;
        }

        public SetupParams setServiceHost(String serviceHost) {
            this.serviceHost = serviceHost;
            return this;
        }

        public SetupParams setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }
    }

    /**
     * Unlike Component.SetupCallback, the game's success carries the AppInfo fetched by setup.
     */
    public interface SetupCallback {
        void onSuccess(AppInfo appInfo);

        void onError(int rc, String message);
    }

    /**
     * Handed to Component.onBeforeExit; onSuccess exits, onCancel keeps the app running and voids
     * any later onSuccess.
     */
    public interface ExitCallback {
        void onSuccess();

        void onCancel();
    }

    /**
     * The constant's name becomes the help URL's lang value.
     */
    public enum LangType {
        en
    }
}
