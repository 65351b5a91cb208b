// Stand-in for Google Play services' LocationRequest: how often fixes are wanted (interval), how
// often at most they are delivered (fastest interval) and with which providers (priority).
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // The services' defaults: balanced priority (102), one hour, fastest a sixth of the interval.
    int prioridad = 102;
    long intervalo = 3600000;
    long masRapido = 600000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalo = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        masRapido = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        prioridad = priority;
        return this;
    }
}
