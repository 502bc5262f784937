/*
 * Keeps the "network" entry of TrackManager's shared common parameters current. On each change to
 * a connected state it stores the current network's type name, or "_unknown" if none is reported.
 * A disconnect leaves the last value in place, so events tracked while offline still carry the
 * previous network type.
 */
package com.wa.sdk.wa.track;

import android.net.NetworkInfo;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.observer.WANetworkObserver;

class NetworkChangeObserver extends WANetworkObserver {

    final TrackManager trackManager;

    NetworkChangeObserver(TrackManager trackManager) {
        this.trackManager = trackManager;
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected, NetworkInfo info,
                                      NetworkInfo oldInfo) {
        if (isConnected) {
            NetworkInfo current = WANetworkManager.getInstance(trackManager.appContext).getCurrentNetwork();
            trackManager.commonParams.put("network", (null == current) ? "_unknown" : current.getTypeName());
        }
    }

}
