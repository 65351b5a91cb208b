// Stand-in for Google Play services' maps client: Polyline, a line on the map as addPolyline
// returns it; remove() takes it off the map (nothing happens when clear() already did).
package com.google.android.gms.maps.model;

public final class Polyline {

    private final Runnable alQuitar;

    public Polyline(Runnable alQuitar) {
        this.alQuitar = alQuitar;
    }

    public void remove() {
        alQuitar.run();
    }
}
