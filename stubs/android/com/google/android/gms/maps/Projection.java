// Stand-in for Google Play services' maps client: Projection, between points on the earth and
// pixels of the map view, from the camera and the view's size on a Web-Mercator scale (the whole
// world is 256 dp wide at zoom 0 and doubles with each zoom level).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double centroX, centroY, mundo;
    private final int ancho, alto;

    Projection(CameraPosition camara, int ancho, int alto, float densidad) {
        this.centroX = x(camara.target.longitude);
        this.centroY = y(camara.target.latitude);
        this.mundo = 256.0 * densidad * Math.pow(2, camara.zoom);
        this.ancho = ancho;
        this.alto = alto;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(aLatLng(0, alto), aLatLng(ancho, 0)));
    }

    /** Pixel position {x, y} of a point in the view. */
    double[] aPantalla(LatLng punto) {
        return new double[]{(x(punto.longitude) - centroX) * mundo + ancho / 2.0,
                (y(punto.latitude) - centroY) * mundo + alto / 2.0};
    }

    /** The point under a pixel of the view. */
    LatLng aLatLng(double px, double py) {
        double mx = centroX + (px - ancho / 2.0) / mundo;
        double my = centroY + (py - alto / 2.0) / mundo;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360.0 - 180.0);
    }

    private static double x(double longitud) {
        return (longitud + 180.0) / 360.0;
    }

    private static double y(double latitud) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitud))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
