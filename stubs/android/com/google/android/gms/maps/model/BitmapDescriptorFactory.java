// Stand-in for Google Play services' maps client: BitmapDescriptorFactory.fromResource, a marker
// icon from a drawable resource (decoded later by the map view).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
