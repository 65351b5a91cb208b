// Stand-in for the WeekdaysButtons library: WeekdaysDataSource, a row of seven day toggles inflated
// in place of a ViewStub. Items 0-6 run from the configured first day (Calendar.MONDAY: Monday to
// Sunday), each labelled with the first N letters of the locale's day name. A tap toggles a day
// and calls both callbacks; setSelectedDays and restoreState report the new selection through
// onWeekdaysSelected. The int passed to the callbacks is the ViewStub's id.
package com.touchboarder.weekdaysbuttons;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeekdaysDataSource {

    public interface Callback {
        void onWeekdaysItemClicked(int attachId, WeekdaysDataItem item);

        void onWeekdaysSelected(int attachId, ArrayList<WeekdaysDataItem> items);
    }

    private final AppCompatActivity actividad;
    private final int stubId;
    private int primerDia = Calendar.MONDAY;
    private int colorSeleccionado = 0xff1565c0;
    private int colorNoSeleccionado = 0xffbdbdbd;
    private int colorTextoNoSeleccionado = Color.BLACK;
    private Typeface fuente;
    private int tamanio = 14;
    private int letras = 3;
    private boolean llenarAncho;
    private final boolean[] seleccion = new boolean[7];
    private final ArrayList<WeekdaysDataItem> items = new ArrayList<>();
    private final ArrayList<TextView> botones = new ArrayList<>();
    private Callback callback;

    public WeekdaysDataSource(AppCompatActivity activity, int viewStubId) {
        actividad = activity;
        stubId = viewStubId;
    }

    public WeekdaysDataSource setFirstDayOfWeek(int calendarDay) {
        primerDia = calendarDay;
        return this;
    }

    public WeekdaysDataSource setSelectedColorRes(int colorRes) {
        colorSeleccionado = ContextCompat.getColor(actividad, colorRes);
        return this;
    }

    public WeekdaysDataSource setUnselectedColorRes(int colorRes) {
        colorNoSeleccionado = ContextCompat.getColor(actividad, colorRes);
        return this;
    }

    public WeekdaysDataSource setTextColorUnselectedRes(int colorRes) {
        colorTextoNoSeleccionado = ContextCompat.getColor(actividad, colorRes);
        return this;
    }

    public WeekdaysDataSource setFontTypeFace(Typeface typeface) {
        fuente = typeface;
        return this;
    }

    public WeekdaysDataSource setFontBaseSize(int sp) {
        tamanio = sp;
        return this;
    }

    public WeekdaysDataSource setNumberOfLetters(int numero) {
        letras = numero;
        return this;
    }

    public WeekdaysDataSource setFillWidth(boolean fill) {
        llenarAncho = fill;
        return this;
    }

    public WeekdaysDataSource start(Callback callback) {
        this.callback = callback;
        ViewStub stub = (ViewStub) actividad.findViewById(stubId);
        stub.setLayoutResource(R.layout.weekdays_fila);
        LinearLayout fila = (LinearLayout) stub.inflate();
        Locale locale = actividad.getResources().getConfiguration().locale;
        String[] nombres = new DateFormatSymbols(locale).getWeekdays();
        float densidad = actividad.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 7; i++) {
            int dia = (primerDia - 1 + i) % 7 + 1;
            String etiqueta = nombres[dia].substring(0, Math.min(letras, nombres[dia].length()));
            if (!etiqueta.isEmpty()) {
                etiqueta = etiqueta.substring(0, 1).toUpperCase(locale) + etiqueta.substring(1);
            }
            final WeekdaysDataItem item = new WeekdaysDataItem(i, dia, etiqueta, seleccion[i]);
            TextView boton = new TextView(actividad);
            boton.setText(etiqueta);
            boton.setGravity(Gravity.CENTER);
            boton.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanio);
            if (fuente != null) {
                boton.setTypeface(fuente);
            }
            int lado = Math.round(40 * densidad);
            LinearLayout.LayoutParams params = llenarAncho
                    ? new LinearLayout.LayoutParams(0, lado, 1f)
                    : new LinearLayout.LayoutParams(lado, lado);
            params.setMargins(Math.round(2 * densidad), 0, Math.round(2 * densidad), 0);
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.seleccionado = !item.seleccionado;
                    seleccion[item.posicion] = item.seleccionado;
                    pintar(item.posicion);
                    if (WeekdaysDataSource.this.callback != null) {
                        WeekdaysDataSource.this.callback.onWeekdaysItemClicked(stubId, item);
                        WeekdaysDataSource.this.callback.onWeekdaysSelected(stubId, items);
                    }
                }
            });
            items.add(item);
            botones.add(boton);
            fila.addView(boton, params);
            pintar(i);
        }
        return this;
    }

    private void pintar(int posicion) {
        boolean activo = seleccion[posicion];
        GradientDrawable fondo = new GradientDrawable();
        fondo.setCornerRadius(20 * actividad.getResources().getDisplayMetrics().density);
        fondo.setColor(activo ? colorSeleccionado : colorNoSeleccionado);
        botones.get(posicion).setBackground(fondo);
        botones.get(posicion).setTextColor(activo ? Color.WHITE : colorTextoNoSeleccionado);
    }

    /** Selects the given positions (0-6) and clears the others; values outside 0-6 are ignored. */
    public WeekdaysDataSource setSelectedDays(int... posiciones) {
        for (int i = 0; i < 7; i++) {
            seleccion[i] = false;
        }
        for (int posicion : posiciones) {
            if (posicion >= 0 && posicion < 7) {
                seleccion[posicion] = true;
            }
        }
        avisarSeleccion();
        return this;
    }

    private void avisarSeleccion() {
        for (WeekdaysDataItem item : items) {
            item.seleccionado = seleccion[item.posicion];
            pintar(item.posicion);
        }
        if (callback != null && !items.isEmpty()) {
            callback.onWeekdaysSelected(stubId, items);
        }
    }

    public void saveState(String tag, Bundle outState) {
        Bundle estado = new Bundle();
        estado.putInt("stubId", stubId);
        estado.putInt("primerDia", primerDia);
        estado.putInt("colorSeleccionado", colorSeleccionado);
        estado.putInt("colorNoSeleccionado", colorNoSeleccionado);
        estado.putInt("colorTextoNoSeleccionado", colorTextoNoSeleccionado);
        // A Typeface cannot go in a Bundle: the system families are kept by name.
        estado.putString("fuente", fuente == Typeface.MONOSPACE ? "monospace" : fuente == Typeface.SERIF ? "serif"
                : fuente == Typeface.SANS_SERIF ? "sans-serif" : null);
        estado.putInt("tamanio", tamanio);
        estado.putInt("letras", letras);
        estado.putBoolean("llenarAncho", llenarAncho);
        estado.putBooleanArray("seleccion", seleccion);
        outState.putBundle(tag, estado);
    }

    /**
     * Rebuilds the row saved under tag in place of the (new) ViewStub, with its selection. The
     * typeface, which a Bundle cannot hold, is the given one, or else the saved system family.
     * Returns null when nothing was saved under tag.
     */
    public static WeekdaysDataSource restoreState(String tag, Bundle savedInstanceState, AppCompatActivity activity,
                                                  Callback callback, Typeface typeface) {
        Bundle estado = savedInstanceState == null ? null : savedInstanceState.getBundle(tag);
        if (estado == null) {
            return null;
        }
        WeekdaysDataSource wds = new WeekdaysDataSource(activity, estado.getInt("stubId"));
        wds.primerDia = estado.getInt("primerDia");
        wds.colorSeleccionado = estado.getInt("colorSeleccionado");
        wds.colorNoSeleccionado = estado.getInt("colorNoSeleccionado");
        wds.colorTextoNoSeleccionado = estado.getInt("colorTextoNoSeleccionado");
        String familia = estado.getString("fuente");
        wds.fuente = typeface != null ? typeface : familia != null ? Typeface.create(familia, Typeface.NORMAL) : null;
        wds.tamanio = estado.getInt("tamanio");
        wds.letras = estado.getInt("letras");
        wds.llenarAncho = estado.getBoolean("llenarAncho");
        boolean[] guardada = estado.getBooleanArray("seleccion");
        System.arraycopy(guardada, 0, wds.seleccion, 0, 7);
        wds.start(callback);
        wds.avisarSeleccion();
        return wds;
    }
}
