// Part of the stand-in for Google's Places SDK (not an AndroidX class): hands a result to a
// FragmentActivity's onActivityResult, as the system does when a started activity returns one.
// With androidx.fragment 1.3 a fragment's own startActivityForResult no longer ends in the
// activity's onActivityResult, and Activity.createPendingResult needs the system's activity
// manager; onActivityResult is protected, and this class sits in FragmentActivity's package so it
// may call it directly (virtual dispatch reaches the app's override), without reflection.
package androidx.fragment.app;

import android.content.Intent;

public final class EntregaResultado {

    private EntregaResultado() {
    }

    public static void aActividad(FragmentActivity actividad, int requestCode, int resultCode, Intent datos) {
        actividad.onActivityResult(requestCode, resultCode, datos);
    }
}
