// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): connects on the main thread to the
// stand-in device account (stubs.GooglePlayServices); without a signed-in account the connect fails with SIGN_IN_REQUIRED
// and a sign-in resolution.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import stubs.GooglePlayServices;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Ignores the API: the client connects the same whatever is added, where Play services
         * connects only the added APIs and build throws when none is added.
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        /**
         * Ignores the scope, which Play services requests when connecting.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;
    private volatile boolean connecting;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (GooglePlayServices.isSignedIn()) {
                    connected = true;
                    for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    Intent signIn = new Intent("com.google.android.gms.auth.SIGN_IN").setPackage("com.google.android.gms");
                    PendingIntent resolution = PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected && GooglePlayServices.isSignedIn();
    }

    public boolean isConnecting() {
        return connecting;
    }
}
