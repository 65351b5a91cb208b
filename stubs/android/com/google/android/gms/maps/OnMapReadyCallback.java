// Stand-in for Google Play services' maps client: OnMapReadyCallback, called by
// SupportMapFragment.getMapAsync with the map once the fragment's view exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
