// Stand-in for Google Play services' maps client: CameraUpdate, a camera move (new target, and a
// new zoom or the current one) for GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng destino;
    private final Float zoom;

    CameraUpdate(LatLng destino, Float zoom) {
        this.destino = destino;
        this.zoom = zoom;
    }

    /** The camera after this move, from the current one; zoom kept within the map's 2..21. */
    CameraPosition aplicar(CameraPosition actual) {
        float z = zoom != null ? zoom : actual.zoom;
        return new CameraPosition(destino != null ? destino : actual.target, Math.max(2f, Math.min(21f, z)));
    }
}
