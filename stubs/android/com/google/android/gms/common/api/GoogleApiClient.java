// Stand-in for Google Play services' GoogleApiClient, as BaseActivity uses it for location: built
// with its Context, callbacks and APIs; connect() connects on the main thread (posted) and calls
// onConnected(null); disconnect() ends the connection, and with it the location updates requested
// through it (see FusedLocationProviderApi). Nothing remote is reached, so connecting cannot fail.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context contexto;
        private final ArrayList<ConnectionCallbacks> conexiones = new ArrayList<>();
        private final ArrayList<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.contexto = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            conexiones.add(callbacks);
            return this;
        }

        /** Kept for the caller's sake: connecting never fails here, so it is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context contexto;
    private final ArrayList<ConnectionCallbacks> conexiones;
    private final ArrayList<Api> apis;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private boolean conectando, conectado;

    private GoogleApiClient(Builder builder) {
        contexto = builder.contexto;
        conexiones = new ArrayList<>(builder.conexiones);
        apis = new ArrayList<>(builder.apis);
    }

    public Context getContext() {
        return contexto;
    }

    /** Whether the client is connected and was built with that API. */
    public boolean hasConnectedApi(Api api) {
        return conectado && apis.contains(api);
    }

    public void connect() {
        if (conectando || conectado) return;
        conectando = true;
        principal.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before the post ran cancels the connection.
                if (!conectando) return;
                conectando = false;
                conectado = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(conexiones)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return conectado;
    }

    public void disconnect() {
        conectando = false;
        conectado = false;
    }
}
