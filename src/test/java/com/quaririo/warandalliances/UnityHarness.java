package com.quaririo.warandalliances;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import com.unity3d.player.UnityPlayer;
import com.wa.sdk.wa.user.adapter.LoginAdapter;
import com.wa.sdk.wa.user.ui.LoginDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.PlayStoreBilling;
import stubs.TsdkServer;
import stubs.WaServer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Plays Unity's part for the tests and the example: starts the stand-ins, builds UnityAndroid, calls
 * it as Unity does and reads what reaches Unity (UnityPlayer.messages).
 */
public final class UnityHarness {
    private static final long TIMEOUT_MS = 10000;
    private static int seen;
    private static final Set<Dialog> picked = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

    private UnityHarness() {
    }

    /** Starts the stand-ins, builds UnityAndroid, calls InitSdk as Unity does and waits for InitSdk_success. */
    public static UnityAndroid startGame() {
        WaServer.start();
        TsdkServer.start();
        // The billing stand-in is registered here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBilling.bindIntent(), PlayStoreBilling.COMPONENT, new PlayStoreBilling(RuntimeEnvironment.getApplication()));
        clear();
        UnityAndroid game = Robolectric.buildActivity(UnityAndroid.class).setup().get();
        game.InitSdk(TsdkServer.APP_ID, TsdkServer.APP_KEY, false, "");
        await("InitSdk_success");
        return game;
    }

    /** startGame(), then picks GUEST in the login dialog and waits for login_success. */
    public static UnityAndroid loginAsGuest() {
        UnityAndroid game = startGame();
        await("login_success", "GUEST");
        return game;
    }

    /** The message of the first `key` that reached Unity after the last clear(); fails after 10 s. */
    public static String await(String key) {
        return await(key, null);
    }

    /** As await(key), picking the entry `platform` of every WA login dialog shown meanwhile. */
    public static String await(String key, String platform) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = find(key);
            if (message != null) {
                return message;
            }
            if (platform != null) {
                pick(platform);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no " + key + " reached Unity; it got " + messages());
        return null;
    }

    /** Forget the messages seen so far. */
    public static void clear() {
        seen = UnityPlayer.messages.size();
        picked.clear();
    }

    /** The message of the first `key` after the last clear(), or null. */
    public static String find(String key) {
        for (String[] message : messages()) {
            String[] parts = message[1].equals("ResteGame")
                    ? new String[] {"ResteGame", message[2]} : message[2].split("!\\(\\+\\*\\+\\)", 2);
            if (parts[0].equals(key)) {
                return parts.length > 1 ? parts[1] : "";
            }
        }
        return null;
    }

    /** The messages after the last clear(), as {object, method, message}. */
    public static String[][] messages() {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.subList(seen, UnityPlayer.messages.size()).toArray(new String[0][]);
        }
    }

    /** The value of `field` in a key/value message (field + "k(!#!)" + value + "v(!*!)"), or null. */
    public static String field(String message, String field) {
        for (String pair : message.split("v\\(!\\*!\\)")) {
            if (pair.startsWith(field + "k(!#!)")) {
                return pair.substring(field.length() + 6);
            }
        }
        return null;
    }

    /** Clicks the entry `platform` of a WA login dialog that shows, once per dialog; true if it did. */
    public static boolean pick(String platform) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginDialog && dialog.isShowing() && !picked.contains(dialog)) {
                GridView grid = dialog.findViewById(dialog.getContext().getResources()
                        .getIdentifier("wa_sdk_gv_login_form", "id", dialog.getContext().getPackageName()));
                LoginAdapter adapter = (LoginAdapter) grid.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (platform.equals(adapter.getAccount(i).getPlatform())) {
                        picked.add(dialog);
                        grid.performItemClick(null, i, i);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
