/*
 * Reports whether a runtime permission is granted, asking the user when it is not. Each request
 * gets its own code, and its callback waits in a shared map until an answer comes back with that
 * code, either from the headless fragment or forwarded by the host. Taking the callback out of the
 * map means it runs at most once.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.wa.sdk.common.model.WAPermissionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks a runtime permission and asks for it when missing. The request goes through a headless
 * fragment that receives the answer itself, so the host activity need not forward it; a forwarded
 * answer (onRequestPermissionsResult) is handled as well.
 */
public class PermissionManager {

    private static PermissionManager instance;

    /**
     * Keyed by request code. Access is synchronized because checks and answers can come from
     * different threads.
     */
    private final Map<Integer, WAPermissionCallback> pendingCallbacks = new HashMap<>();
    /**
     * Each request takes the next number, so the first gets 0x5A00 (23040) and the second 23041.
     * Codes are never reused.
     */
    private int nextRequestCode = 0x5A00;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (null == instance) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback) {
        // Below API 23 permissions are granted at install time, and the short-circuit also keeps
        // Activity.checkSelfPermission, which was added in API 23, from being called there.
        if (Build.VERSION.SDK_INT < 23
                || PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(permission)) {
            if (null != callback) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
            return;
        }
        int requestCode;
        // Taking the code and storing the callback under one lock gives concurrent checks
        // different codes.
        synchronized (pendingCallbacks) {
            requestCode = nextRequestCode++;
            pendingCallbacks.put(requestCode, callback);
        }
        Bundle args = new Bundle();
        args.putStringArray("permissions", new String[]{permission});
        args.putInt("requestCode", requestCode);
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(args);
        // The tag carries the request code so that several requests can be pending at once;
        // commitAllowingStateLoss lets the request go ahead even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction()
                .add(fragment, "wa_sdk_permission_" + requestCode).commitAllowingStateLoss();
    }

    /**
     * @return true when the request code belongs to a check made here
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        WAPermissionCallback callback;
        synchronized (pendingCallbacks) {
            // An unknown code, or one already answered, returns false so the host can pass it on
            // to its own handling.
            if (!pendingCallbacks.containsKey(requestCode)) {
                return false;
            }
            // Removing the entry makes a second delivery of the same answer return false, for
            // example when the host forwards what the fragment already handled.
            callback = pendingCallbacks.remove(requestCode);
        }
        // A check made with a null callback still uses up its code and counts as handled.
        if (null == callback) {
            return true;
        }
        // An interrupted request comes back with empty arrays.
        if (null == permissions || null == grantResults || 0 == grantResults.length) {
            callback.onCancel();
            return true;
        }
        // Each grant result becomes true or false in the same order as the permissions array.
        boolean[] results = new boolean[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED == grantResults[i];
        }
        callback.onRequestPermissionResult(permissions, results);
        return true;
    }

    /**
     * Asks once when added and removes itself when the answer comes.
     */
    public static class PermissionFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When the fragment is recreated from saved state, the request is already under way,
            // so it does not ask again.
            if (null == savedInstanceState) {
                requestPermissions(getArguments().getStringArray("permissions"), getArguments().getInt("requestCode"));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // getActivity() can be null here, and the manager uses only the code and the arrays.
            PermissionManager.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
            // The fragment removes itself once the answer is passed on, so no headless fragments
            // pile up in the activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
