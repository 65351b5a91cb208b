// Stand-in for Google Play services' fused location provider, backed by Android's LocationManager
// (the device's GPS and network on a device, Robolectric's ShadowLocationManager in tests): the last
// location is the newest last-known fix of the enabled GPS, network and fused providers; updates come
// from those providers (GPS only with high accuracy) on the main thread, at most once per fastest
// interval, until removed or until the client disconnects. Calls need a client connected with
// LocationServices.API, as the services' own.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class FusedLocationProviderApi {

    private static final String[] PROVEEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"};

    private final HashMap<LocationListener, android.location.LocationListener> registrados = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager gestor = gestor(client);
        Location mejor = null;
        for (String proveedor : PROVEEDORES) {
            if (!gestor.getProviders(true).contains(proveedor)) continue;
            Location l = gestor.getLastKnownLocation(proveedor);
            if (l != null && (mejor == null || l.getTime() > mejor.getTime())) mejor = l;
        }
        return mejor;
    }

    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager gestor = gestor(client);
        // A new request for the same listener replaces the old one.
        removeLocationUpdates(client, listener);
        android.location.LocationListener receptor = new android.location.LocationListener() {
            private long ultima = -1;

            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    // The client disconnected: its updates end here.
                    gestor.removeUpdates(this);
                    if (registrados.get(listener) == this) registrados.remove(listener);
                    return;
                }
                long ahora = SystemClock.elapsedRealtime();
                if (ultima >= 0 && ahora - ultima < request.masRapido) return;
                ultima = ahora;
                listener.onLocationChanged(location);
            }
        };
        for (String proveedor : PROVEEDORES) {
            if (proveedor.equals(LocationManager.GPS_PROVIDER) && request.prioridad != LocationRequest.PRIORITY_HIGH_ACCURACY) continue;
            if (gestor.getProviders(true).contains(proveedor)) {
                gestor.requestLocationUpdates(proveedor, request.intervalo, 0f, receptor, Looper.getMainLooper());
            }
        }
        registrados.put(listener, receptor);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener receptor = registrados.remove(listener);
        if (receptor != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(receptor);
        }
    }

    private static LocationManager gestor(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient no conectado con LocationServices.API");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
