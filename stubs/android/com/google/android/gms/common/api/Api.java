// Stand-in for Google Play services' Api: the mark of a services API that a GoogleApiClient is
// built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
}
