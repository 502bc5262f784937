/*
 * Keeps one process-wide watcher of connectivity, built on the application context, which
 * remembers the last active network. The first observer registration also registers a connectivity
 * broadcast receiver. Each broadcast reads the current network and replaces the remembered one. It
 * then passes a connected flag, the new NetworkInfo and the previous one to a snapshot of the
 * observers taken under the observer lock.
 */
package com.wa.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity on the application context and tells the registered observers of changes.
 */
public final class WANetworkManager {

    /**
     * Built lazily by getInstance; the context passed on later calls is ignored.
     */
    private static WANetworkManager sInstance;

    private final Context mAppContext;
    private final List<WANetworkObserver> mObservers = new ArrayList<>();
    /**
     * Handed to observers as oldInfo; it is set in the constructor so the first broadcast already
     * has a previous value to compare.
     */
    private NetworkInfo mLastNetwork;
    /**
     * Read and written only while holding the mObservers lock, so the receiver is registered at
     * most once.
     */
    private boolean mReceiverRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before the field is overwritten, otherwise observers would get the new network
            // as both values.
            NetworkInfo oldInfo = mLastNetwork;
            NetworkInfo newInfo = getCurrentNetwork();
            mLastNetwork = newInfo;
            boolean connected = newInfo != null && newInfo.isConnected();
            List<WANetworkObserver> observers;
            synchronized (mObservers) {
                // Copying under the lock lets observers register others from inside their callback
                // without a ConcurrentModificationException, and keeps the lock free while
                // observer code runs.
                observers = new ArrayList<>(mObservers);
            }
            for (WANetworkObserver observer : observers) {
                observer.onNetworkStateChanged(connected, newInfo, oldInfo);
            }
        }
    };

    private WANetworkManager(Context context) {
        // The application context keeps the singleton from holding an Activity; the given context
        // is used only when it has none.
        mAppContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mLastNetwork = getCurrentNetwork();
    }

    public static synchronized WANetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WANetworkManager(context);
        }
        return sInstance;
    }

    /**
     * @return the active network, or null when there is none (or it cannot be read)
     */
    public NetworkInfo getCurrentNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            LogUtil.e(WAConstants.TAG, "No permission to read the network state: " + e);
            return null;
        }
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getCurrentNetwork();
        return info != null && info.isConnected();
    }

    public void registerNetworkObserver(WANetworkObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (mObservers) {
            // Registering the same observer again does nothing, so it is told once per change.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
            // The receiver is registered on the first observer only.
            if (!mReceiverRegistered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // A system broadcast still reaches a not-exported receiver.
                    mAppContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mAppContext.registerReceiver(mReceiver, filter);
                }
                mReceiverRegistered = true;
            }
        }
    }
}
