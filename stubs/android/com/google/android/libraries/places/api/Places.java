// Stand-in for Google's Places SDK: Places, the switch the app turns on (with its API key) before it
// uses the autocomplete field. This stand-in looks places up with Android's own Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String claveApi;

    private Places() {
    }

    public static boolean isInitialized() {
        return claveApi != null;
    }

    public static void initialize(Context context, String apiKey) {
        claveApi = apiKey;
    }
}
