// Stand-in for Google Play services' maps client: LatLngBounds, the box between a south-west and a
// north-east corner (the planner's area and the map's visible region).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
