// Stand-in for Google Play services' maps client: Marker, a marker on the map as addMarker returns
// it (used as a HashMap key by identity; title, snippet and position for the info window).
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions opciones) {
        this.position = opciones.getPosition();
        this.title = opciones.getTitle();
        this.snippet = opciones.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
