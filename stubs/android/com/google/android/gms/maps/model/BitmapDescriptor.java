// Stand-in for Google Play services' maps client: BitmapDescriptor, a marker icon. It keeps the
// resource id and is turned into a drawable when the map view draws it, from the view's resources.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }

    /** The icon, read from the resources of the context that draws it. */
    public Drawable getDrawable(Context contexto) {
        return contexto.getDrawable(recurso);
    }
}
