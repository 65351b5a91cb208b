// Stand-in for Google Play services' maps client: VisibleRegion, the part of the earth that the map
// view shows, as its bounding box (latLngBounds).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
