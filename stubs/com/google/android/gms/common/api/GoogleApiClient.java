// Stand-in for Google Play Services' GoogleApiClient: Play Services are missing here, so connect() fails without a resolution and the client never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * The API is dropped, as is the scope in addScope; the library's client would use both.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /** The client never connects here, so the callbacks are never called. */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder setGravityForPopups(int gravity) {
            return this;
        }

        public GoogleApiClient build() {
            final List<OnConnectionFailedListener> listeners = new ArrayList<>(failedListeners);
            return new GoogleApiClient() {
                @Override
                public void connect() {
                    // Reported synchronously inside connect(), while the library delivers
                    // onConnectionFailed later through the client's looper.
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                    for (OnConnectionFailedListener listener : listeners) {
                        listener.onConnectionFailed(result);
                    }
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean isConnected() {
                    return false;
                }
            };
        }
    }
}
