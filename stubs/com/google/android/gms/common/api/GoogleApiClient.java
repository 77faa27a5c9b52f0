/*
 * Stand-in for Google Play services' GoogleApiClient (Play services and Google sign-in are a host
 * program on the phone and can't be had here): a plain sign-in stand-in that connects at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connected;

    GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    /** Connects at once and tells the callbacks; does nothing when already connected. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        // Runs the callbacks before connect() returns; the real client calls them later.
        for (ConnectionCallbacks callbacks : connectionCallbacks) {
            callbacks.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * No account is kept here; the reconnect the real client starts is overtaken by the
     * disconnect() its callers make next.
     */
    public void clearDefaultAccountAndReconnect() {
    }

    public void disconnect() {
        connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Builds with no API added; the real builder fails then.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks);
        }
    }
}
