/*
 * A Robolectric shadow that replaces Android's Geocoder with an in-memory list of addresses that
 * tests fill in. Point lookups return the stored addresses nearest the given coordinates. Name
 * lookups return those whose first address line contains the name. The listener variants deliver
 * the same result synchronously, on the caller's thread.
 */
package com.telrotec.attgmugi;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder under Robolectric: it knows the addresses that a test gives it, answers a
 * point with the nearest ones and a name with those whose address line contains it.
 */
@Implements(Geocoder.class)
public class SombraGeocoder {

    /**
     * Static, so every Geocoder instance in a test sees the same addresses. Tests add to it
     * directly, and reset() empties it between tests.
     */
    public static final List<Address> direcciones = new ArrayList<>();

    /**
     * Robolectric calls this between tests, so addresses added by one test do not answer lookups
     * in the next.
     */
    @Resetter
    public static void reset() {
        direcciones.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitud, final double longitud, int maximo) {
        List<Address> cercanas = new ArrayList<>(direcciones);
        // Ranks by plain Euclidean distance in degrees, not by distance on the globe. For a query
        // at (43.0, -2.0), an address at (43.1, -2.0) scores 0.1 and comes before one at (43.0,
        // -2.3), which scores 0.3.
        cercanas.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitud, a.getLongitude() - longitud)));
        // Copies the sublist so callers get an independent list. A maximo of zero gives an empty
        // list, and one above the size gives all addresses.
        return new ArrayList<>(cercanas.subList(0, Math.min(maximo, cercanas.size())));
    }

    @Implementation
    protected void getFromLocation(double latitud, double longitud, int maximo, Geocoder.GeocodeListener oyente) {
        // Runs the lookup and calls the listener before returning, so tests need no looper step to
        // see the answer.
        oyente.onGeocode(getFromLocation(latitud, longitud, maximo));
    }

    @Implementation
    protected List<Address> getFromLocationName(String nombre, int maximo) {
        List<Address> encontradas = new ArrayList<>();
        for (Address direccion : direcciones) {
            // The match ignores case and surrounding blanks, so " bilbao" finds "Calle Mayor,
            // Bilbao". Results keep the insertion order of direcciones, and once maximo entries
            // are found, later addresses are skipped.
            if (encontradas.size() < maximo && direccion.getAddressLine(0).toLowerCase(Locale.ROOT).contains(nombre.trim().toLowerCase(Locale.ROOT))) {
                encontradas.add(direccion);
            }
        }
        return encontradas;
    }

    @Implementation
    protected void getFromLocationName(String nombre, int maximo, Geocoder.GeocodeListener oyente) {
        oyente.onGeocode(getFromLocationName(nombre, maximo));
    }
}
