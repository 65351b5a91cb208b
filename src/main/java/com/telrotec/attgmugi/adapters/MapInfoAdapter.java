package com.telrotec.attgmugi.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Ventana de informacion de los marcadores del mapa: el titulo (nombre de la parada) en negrita
 * y debajo el snippet (descripcion), dentro del marco por defecto del mapa.
 */
public class MapInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public MapInfoAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null: el mapa pone su marco y pide el contenido a getInfoContents
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout contenido = new LinearLayout(inflater.getContext());
        contenido.setOrientation(LinearLayout.VERTICAL);

        TextView titulo = new TextView(inflater.getContext());
        titulo.setText(marker.getTitle());
        titulo.setTypeface(Typeface.DEFAULT_BOLD);
        titulo.setTextColor(Color.BLACK);
        contenido.addView(titulo);

        if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
            TextView snippet = new TextView(inflater.getContext());
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            contenido.addView(snippet);
        }
        return contenido;
    }
}
