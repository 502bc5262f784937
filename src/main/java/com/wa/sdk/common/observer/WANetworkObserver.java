package com.wa.sdk.common.observer;

import android.net.NetworkInfo;

/**
 * Told by WANetworkManager when the connectivity changes.
 */
public abstract class WANetworkObserver {

    public abstract void onNetworkStateChanged(boolean isConnected, NetworkInfo info, NetworkInfo oldInfo);
}
