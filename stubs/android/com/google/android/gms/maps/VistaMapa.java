// Stand-in for Google Play services' maps client: the map's view. It draws, on a plain background,
// the lines, the marker icons at their places (bottom centre on the point), the device's position
// when the location layer is on, and the open info window; a tap on the window calls
// OnInfoWindowClickListener, on a marker opens its window and centres it, elsewhere calls
// OnMapClickListener with the point under the finger.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Map;

/**
 * Draws from the GoogleMap's state each time it draws, projecting through a new Projection of the
 * current camera. It keeps the open marker and the box of its window between draws so that a later
 * tap can hit the window. Only taps are handled: there is no dragging or pinch zoom, unlike the
 * real map, which pans and zooms with gestures.
 */
class VistaMapa extends View {

    private final GoogleMap mapa;
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private Marker abierto;
    private View ventana;
    private final Rect marcoVentana = new Rect();
    private float bajadaX, bajadaY;

    VistaMapa(Context context, GoogleMap mapa) {
        super(context);
        this.mapa = mapa;
        this.dp = getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffede8dc);
        Projection proyeccion = mapa.getProjection();
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setStrokeCap(Paint.Cap.ROUND);
        pincel.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions linea : mapa.lineas.values()) {
            Path camino = new Path();
            LatLng anterior = null;
            for (LatLng punto : linea.getPoints()) {
                if (anterior == null) {
                    double[] p = proyeccion.aPantalla(punto);
                    camino.moveTo((float) p[0], (float) p[1]);
                } else {
                    // A geodesic line follows the great circle: the segment in 16 steps along it.
                    int pasos = linea.isGeodesic() ? 16 : 1;
                    for (int i = 1; i <= pasos; i++) {
                        double[] p = proyeccion.aPantalla(pasos == 1 ? punto : circuloMaximo(anterior, punto, i / (double) pasos));
                        camino.lineTo((float) p[0], (float) p[1]);
                    }
                }
                anterior = punto;
            }
            pincel.setColor(linea.getColor());
            pincel.setStrokeWidth(linea.getWidth());
            canvas.drawPath(camino, pincel);
        }
        pincel.setStyle(Paint.Style.FILL);
        for (MarkerOptions opciones : mapa.marcadores.values()) {
            double[] p = proyeccion.aPantalla(opciones.getPosition());
            Drawable icono = opciones.getIcon() != null ? opciones.getIcon().getDrawable(getContext()) : null;
            RectF marco = marco(icono, p);
            if (icono != null) {
                icono.setBounds(Math.round(marco.left), Math.round(marco.top), Math.round(marco.right), Math.round(marco.bottom));
                icono.draw(canvas);
            } else {
                // Plain pin: a red dot with a dark rim standing on the point.
                pincel.setColor(0xffd32f2f);
                canvas.drawCircle(marco.centerX(), marco.centerY(), marco.width() / 2, pincel);
                pincel.setColor(0xff7f0000);
                canvas.drawCircle(marco.centerX(), marco.centerY(), marco.width() / 6, pincel);
            }
        }
        if (mapa.miUbicacion) {
            // The dot moves only when something else redraws the view, since nothing here listens
            // for new fixes, unlike the real location layer, which follows the device.
            Location ubicacion = ultimaUbicacion();
            if (ubicacion != null) {
                double[] p = proyeccion.aPantalla(new LatLng(ubicacion.getLatitude(), ubicacion.getLongitude()));
                pincel.setColor(Color.WHITE);
                canvas.drawCircle((float) p[0], (float) p[1], 8 * dp, pincel);
                pincel.setColor(0xff1e88e5);
                canvas.drawCircle((float) p[0], (float) p[1], 6 * dp, pincel);
            }
        }
        if (abierto != null && mapa.marcadores.containsKey(abierto) && ventana != null) {
            double[] p = proyeccion.aPantalla(abierto.getPosition());
            MarkerOptions opciones = mapa.marcadores.get(abierto);
            RectF marco = marco(opciones.getIcon() != null ? opciones.getIcon().getDrawable(getContext()) : null, p);
            int ancho = ventana.getMeasuredWidth(), alto = ventana.getMeasuredHeight();
            int izquierda = Math.round(marco.centerX() - ancho / 2f), arriba = Math.round(marco.top) - alto;
            marcoVentana.set(izquierda, arriba, izquierda + ancho, arriba + alto);
            canvas.save();
            canvas.translate(izquierda, arriba);
            // The window's view is drawn live on every redraw. The real map renders it once as a
            // static image, so changes made to the view after it opens show here but not there.
            ventana.draw(canvas);
            canvas.restore();
        } else {
            abierto = null;
            ventana = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            bajadaX = event.getX();
            bajadaY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - bajadaX, event.getY() - bajadaY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            pulsar(event.getX(), event.getY());
        }
        return true;
    }

    private void pulsar(float x, float y) {
        if (abierto != null && mapa.marcadores.containsKey(abierto) && ventana != null && marcoVentana.contains((int) x, (int) y)) {
            if (mapa.alPulsarVentana != null) mapa.alPulsarVentana.onInfoWindowClick(abierto);
            return;
        }
        Projection proyeccion = mapa.getProjection();
        Marker tocado = null;
        // The last marker added is drawn on top, so it wins.
        for (Map.Entry<Marker, MarkerOptions> e : new ArrayList<>(mapa.marcadores.entrySet())) {
            MarkerOptions o = e.getValue();
            if (marco(o.getIcon() != null ? o.getIcon().getDrawable(getContext()) : null, proyeccion.aPantalla(o.getPosition())).contains(x, y)) {
                tocado = e.getKey();
            }
        }
        abierto = null;
        ventana = null;
        invalidate();
        if (tocado != null) {
            ventana = ventanaDe(tocado);
            if (ventana != null) abierto = tocado;
            mapa.animateCamera(CameraUpdateFactory.newLatLng(tocado.getPosition()));
        } else if (mapa.alPulsarMapa != null) {
            mapa.alPulsarMapa.onMapClick(proyeccion.aLatLng(x, y));
        }
    }

    /** Screen box of a marker: its icon (or the plain pin) standing bottom centre on the point. */
    private RectF marco(Drawable icono, double[] p) {
        float ancho = 20 * dp, alto = 20 * dp;
        if (icono != null && icono.getIntrinsicWidth() > 0 && icono.getIntrinsicHeight() > 0) {
            ancho = icono.getIntrinsicWidth();
            alto = icono.getIntrinsicHeight();
        }
        return new RectF((float) p[0] - ancho / 2, (float) p[1] - alto, (float) p[0] + ancho / 2, (float) p[1]);
    }

    /** The info window: the adapter's window, or its contents (else title and snippet) in a frame. */
    private View ventanaDe(Marker marcador) {
        Context c = getContext();
        GoogleMap.InfoWindowAdapter adaptador = mapa.adaptadorVentana;
        View vista = adaptador != null ? adaptador.getInfoWindow(marcador) : null;
        if (vista == null) {
            View contenido = adaptador != null ? adaptador.getInfoContents(marcador) : null;
            if (contenido == null) {
                if (marcador.getTitle() == null) return null;
                LinearLayout textos = new LinearLayout(c);
                textos.setOrientation(LinearLayout.VERTICAL);
                TextView titulo = new TextView(c);
                titulo.setText(marcador.getTitle());
                titulo.setTypeface(Typeface.DEFAULT_BOLD);
                titulo.setTextColor(Color.BLACK);
                textos.addView(titulo);
                if (marcador.getSnippet() != null) {
                    TextView fragmento = new TextView(c);
                    fragmento.setText(marcador.getSnippet());
                    fragmento.setTextColor(Color.DKGRAY);
                    textos.addView(fragmento);
                }
                contenido = textos;
            }
            if (contenido.getParent() != null) ((ViewGroup) contenido.getParent()).removeView(contenido);
            FrameLayout marco = new FrameLayout(c);
            GradientDrawable fondo = new GradientDrawable();
            fondo.setColor(Color.WHITE);
            fondo.setStroke(Math.round(dp), Color.GRAY);
            fondo.setCornerRadius(4 * dp);
            marco.setBackground(fondo);
            int relleno = Math.round(8 * dp);
            marco.setPadding(relleno, relleno, relleno, relleno);
            marco.addView(contenido);
            vista = marco;
        }
        int w = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED;
        int h = getHeight() > 0 ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED;
        vista.measure(w, h);
        vista.layout(0, 0, vista.getMeasuredWidth(), vista.getMeasuredHeight());
        return vista;
    }

    /** Newest last-known fix of the enabled location providers, or null (none, or no permission). */
    private Location ultimaUbicacion() {
        LocationManager gestor = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location mejor = null;
        if (gestor == null) return null;
        for (String proveedor : gestor.getProviders(true)) {
            try {
                Location l = gestor.getLastKnownLocation(proveedor);
                if (l != null && (mejor == null || l.getTime() > mejor.getTime())) mejor = l;
            } catch (SecurityException e) {
                return null;
            }
        }
        return mejor;
    }

    /** The point a fraction f of the way from a to b along the great circle (slerp). */
    private static LatLng circuloMaximo(LatLng a, LatLng b, double f) {
        double la1 = Math.toRadians(a.latitude), lo1 = Math.toRadians(a.longitude);
        double la2 = Math.toRadians(b.latitude), lo2 = Math.toRadians(b.longitude);
        double[] p = {Math.cos(la1) * Math.cos(lo1), Math.cos(la1) * Math.sin(lo1), Math.sin(la1)};
        double[] q = {Math.cos(la2) * Math.cos(lo2), Math.cos(la2) * Math.sin(lo2), Math.sin(la2)};
        double angulo = Math.acos(Math.max(-1, Math.min(1, p[0] * q[0] + p[1] * q[1] + p[2] * q[2])));
        if (angulo < 1e-12) return b;
        double s = Math.sin(angulo), wa = Math.sin((1 - f) * angulo) / s, wb = Math.sin(f * angulo) / s;
        double x = wa * p[0] + wb * q[0], y = wa * p[1] + wb * q[1], z = wa * p[2] + wb * q[2];
        return new LatLng(Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x)));
    }
}
