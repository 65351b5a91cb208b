// Stand-in for Google Play services' ConnectionResult: the result code of the availability check
// (SUCCESS when the services are there) and the type that OnConnectionFailedListener receives.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
