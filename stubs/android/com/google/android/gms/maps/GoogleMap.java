// Stand-in for Google Play services' maps client: GoogleMap, a plain map and not a renderer. It keeps
// the markers, lines and camera that the app sets; its view (VistaMapa) draws them on a plain
// background and turns taps into the map-click, info-window and info-window-click callbacks.
package com.google.android.gms.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedHashMap;

/**
 * Keeps the map's state in package-private fields that VistaMapa reads when it draws and when it
 * handles taps. Each change asks the attached view, if there is one, to redraw, and a camera move
 * reports to the change listener once it has ended.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final LinkedHashMap<Marker, MarkerOptions> marcadores = new LinkedHashMap<>();
    final LinkedHashMap<Polyline, PolylineOptions> lineas = new LinkedHashMap<>();
    CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2);
    boolean miUbicacion;
    OnMapClickListener alPulsarMapa;
    OnCameraChangeListener alMoverCamara;
    OnInfoWindowClickListener alPulsarVentana;
    InfoWindowAdapter adaptadorVentana;
    VistaMapa vista;
    private ValueAnimator animacion;

    GoogleMap() {
    }

    /** Shows the device's position (its newest known fix) as a blue dot. */
    public void setMyLocationEnabled(boolean enabled) {
        // There is no permission check here, unlike the real map, which throws SecurityException
        // without location permission. Without permission VistaMapa simply draws no dot.
        miUbicacion = enabled;
        redibujar();
    }

    public void moveCamera(CameraUpdate update) {
        pararAnimacion();
        camara = update.aplicar(camara);
        redibujar();
        avisarCamara();
    }

    public void animateCamera(CameraUpdate update) {
        pararAnimacion();
        final CameraPosition desde = camara;
        final CameraPosition hasta = update.aplicar(camara);
        animacion = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animacion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != animacion) return;
                float f = (float) animation.getAnimatedValue();
                camara = new CameraPosition(new LatLng(
                        desde.target.latitude + (hasta.target.latitude - desde.target.latitude) * f,
                        desde.target.longitude + (hasta.target.longitude - desde.target.longitude) * f),
                        desde.zoom + (hasta.zoom - desde.zoom) * f);
                redibujar();
            }
        });
        animacion.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A move that replaced this one has already cleared animacion.
                if (animation != animacion) return;
                animacion = null;
                camara = hasta;
                redibujar();
                avisarCamara();
            }
        });
        animacion.start();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marcador = new Marker(options);
        marcadores.put(marcador, options);
        redibujar();
        return marcador;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] linea = new Polyline[1];
        linea[0] = new Polyline(new Runnable() {
            @Override
            public void run() {
                if (lineas.remove(linea[0]) != null) redibujar();
            }
        });
        lineas.put(linea[0], options);
        redibujar();
        return linea[0];
    }

    /** Removes every marker and line (and so the open info window). */
    public void clear() {
        marcadores.clear();
        lineas.clear();
        redibujar();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        alPulsarMapa = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        alMoverCamara = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        alPulsarVentana = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        adaptadorVentana = adapter;
    }

    public Projection getProjection() {
        if (vista == null) {
            return new Projection(camara, 0, 0, Resources.getSystem().getDisplayMetrics().density);
        }
        return new Projection(camara, vista.getWidth(), vista.getHeight(),
                vista.getResources().getDisplayMetrics().density);
    }

    private void pararAnimacion() {
        ValueAnimator a = animacion;
        animacion = null;
        if (a != null) a.cancel();
    }

    private void avisarCamara() {
        if (alMoverCamara != null) alMoverCamara.onCameraChange(camara);
    }

    void redibujar() {
        if (vista != null) vista.postInvalidate();
    }
}
