package com.telrotec.attgmugi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import com.telrotec.attgmugi.activities.HomeActivity;
import com.telrotec.attgmugi.activities.SplashActivity;
import com.telrotec.stubs.ServidorMugi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Does under Robolectric the part that Android itself does on a device, beside what
 * {@link CorredorMugi} does: it runs the services that the app starts, opens the activities that it
 * starts, answers the permission dialog and gives a GPS fix and its address.
 */
public final class Anfitrion {

    /** Plaza de Gipuzkoa, San Sebastián: the fix that the GPS gives. */
    public static final double LATITUD = 43.3204;
    public static final double LONGITUD = -1.9806;

    private static Object respondida;

    private Anfitrion() {
    }

    /** The stand-in server that {@link CorredorMugi} started and pointed the settings at. */
    public static ServidorMugi servidor() {
        return ServidorMugi.compartido();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The GPS is on, the permission granted, and the fix and its address are those of the square. */
    public static void gps(boolean permiso) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUD);
        fix.setLongitude(LONGITUD);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        Address direccion = new Address(new Locale("es"));
        direccion.setAddressLine(0, "Gipuzkoa Plaza, 20004 Donostia");
        direccion.setLatitude(LATITUD);
        direccion.setLongitude(LONGITUD);
        SombraGeocoder.direcciones.add(direccion);
        if (permiso) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /** Answers the activity's pending permission request as a user tapping "allow" or "deny". */
    public static void responderPermisos(Activity activity, boolean permitir) {
        ShadowActivity.PermissionsRequest peticion = shadowOf(activity).getLastRequestedPermission();
        if (peticion == null || peticion == respondida) {
            return;
        }
        respondida = peticion;
        int[] resultados = new int[peticion.requestedPermissions.length];
        for (int i = 0; i < resultados.length; i++) {
            resultados[i] = permitir ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (permitir) {
            shadowOf(app()).grantPermissions(peticion.requestedPermissions);
        }
        activity.onRequestPermissionsResult(peticion.requestCode, peticion.requestedPermissions, resultados);
    }

    /** Runs each service that the app has started, as Android would. */
    @SuppressWarnings("unchecked")
    public static void ejecutarServicios() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> clase = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(clase)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) clase, intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService((Class<? extends Service>) clase, intent).create().startCommand(0, 1).destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper and the started services until the condition holds, for ten seconds at most. */
    public static boolean esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            ejecutarServicios();
            if (condicion.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condicion.getAsBoolean();
    }

    /** Waits for the app to start an activity of that class and opens it from the recorded intent. */
    public static <T extends Activity> ActivityController<T> abrir(final Class<T> clase) {
        final Intent[] encontrada = new Intent[1];
        esperar(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Intent intent;
                while (encontrada[0] == null && (intent = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(clase.getName())) {
                        encontrada[0] = intent;
                    }
                }
                return encontrada[0] != null;
            }
        });
        if (encontrada[0] == null) {
            throw new AssertionError("No se ha abierto " + clase.getSimpleName());
        }
        ActivityController<T> controlador = Robolectric.buildActivity(clase, encontrada[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controlador;
    }

    /**
     * Starts the app from its launcher as a user would, the permission answered "allow", and
     * returns the home screen once the splash has loaded the data and opened it.
     */
    public static ActivityController<HomeActivity> arrancar() {
        gps(false);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        esperar(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                responderPermisos(splash, true);
                return splash.isFinishing();
            }
        });
        return abrir(HomeActivity.class);
    }

    /** Taps the back arrow of the activity's toolbar. */
    public static void flecha(Activity activity) {
        Toolbar barra = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < barra.getChildCount(); i++) {
            View hijo = barra.getChildAt(i);
            if (hijo instanceof ImageButton && ((ImageButton) hijo).getDrawable() == barra.getNavigationIcon()) {
                hijo.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a view and its children show, in order. */
    public static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        recoger(vista, textos);
        return textos;
    }

    private static void recoger(View vista, List<String> textos) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                recoger(grupo.getChildAt(i), textos);
            }
        }
    }
}
