/*
 * Shows nearby stops from a cursor that must hold stop_lat, stop_lon, stop_rel and stop_name
 * columns. newView inflates a row and caches its views in a ViewHolder kept as the row's tag.
 * bindView fills that holder and attaches a MiTag snapshot of the row to both clickable views. A
 * tap on the row container hands the coordinates and stop_rel to the listener's verParadaMapa. The
 * options button opens a three-choice dialog that starts PlanificadorActivity with the stop as
 * origin or destination, or DetalleParadaActivity for the stop.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.activities.DetalleParadaActivity;
import com.telrotec.attgmugi.activities.PlanificadorActivity;

public class ParadasCercaCursorAdapter extends CursorAdapter {
    private static final String TAG = ParadasCercaCursorAdapter.class.getSimpleName();

    /**
     * Static, so every instance of this adapter shares it; each constructor call replaces it, and
     * the row handlers call whichever listener was set last.
     */
    private static ParadasCercaCursorAdapterClicked listener;
    /**
     * Kept for the click handlers, which run after binding and need it to resolve strings, build
     * the dialog and create Intents.
     */
    private Context miContext;

    /**
     * Scratch slot that newView and bindView both overwrite; it only holds the row handled most
     * recently.
     */
    ViewHolder holder;
    public interface ParadasCercaCursorAdapterClicked {
        void verParadaMapa(LatLng latLng, String stop_rel);
    }

    public ParadasCercaCursorAdapter(Context context, Cursor c, int flags, ParadasCercaCursorAdapter.ParadasCercaCursorAdapterClicked listener) {
        super(context, c, flags);
        this.miContext = context;
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent means the root's layout_ attributes in the row layout are
        // not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.paradas_row_cerca, null);

        holder = new ViewHolder((TextView) itemView.findViewById(R.id.nombre_parada),
                (ImageButton) itemView.findViewById(R.id.opciones),
                (RelativeLayout) itemView.findViewById(R.id.container_parada));

        itemView.setTag(holder);

        return itemView;
    }

    /**
     * Snapshot of one row taken during binding, because the cursor is moved to other rows
     * afterwards; click handlers read it back from the view's tag instead of from the cursor.
     */
    private class MiTag{
        int posicion;
        LatLng latLng;
        String stop_rel;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        holder = (ViewHolder) view.getTag();

        MiTag miTag = new MiTag();
        miTag.posicion = cursor.getPosition();

        // Coordinates are stored as text and parsed here; a missing column throws
        // IllegalArgumentException, and a null or non-numeric value throws when parsed.
        miTag.latLng = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("stop_lat"))),
                Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("stop_lon"))));

        miTag.stop_rel = cursor.getString(cursor.getColumnIndexOrThrow("stop_rel"));

        holder.paradaName.setText(cursor.getString(cursor.getColumnIndexOrThrow("stop_name")));

        holder.paradaContainer.setTag(miTag);
        // A new listener is set on each bind, replacing the one left on a recycled view, and it
        // reads the tag set just above.
        holder.paradaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiTag miTag = (MiTag) v.getTag();
                listener.verParadaMapa(miTag.latLng, miTag.stop_rel);
            }
        });

        holder.botonOpciones.setTag(miTag);
        holder.botonOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MiTag miTag = (MiTag) v.getTag();

                final int posicion = miTag.posicion;
                final LatLng latLng = miTag.latLng;
                final String stop_rel = miTag.stop_rel;

                // The array order is the order shown in the dialog, but the handler below matches
                // the picked item by its text, not by its index.
                final CharSequence[] items = new CharSequence[3];

                items[0] = miContext.getResources().getString(R.string.ruta_desde_parada);
                items[1] = miContext.getResources().getString(R.string.ruta_hasta_parada);
                items[2] = miContext.getResources().getString(R.string.transportes_parada);

                final AlertDialog.Builder builder = new AlertDialog.Builder(miContext);

                builder.setTitle(miContext.getResources().getString(R.string.que_necesitas));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Each branch compares the picked text against the string resource again,
                        // so if two of these resources had the same text, the first matching
                        // branch would run.
                        if(items[item].equals(miContext.getResources().getString(R.string.ruta_desde_parada))){
                            Bundle extras = new Bundle();
                            // Both route branches use the same key and put the LatLng under
                            // "latlon"; only the value "origen" or "destino" differs between them.
                            extras.putString("origen/Destino", "origen");
                            extras.putParcelable("latlon", latLng);
                            Intent i = new Intent(miContext, PlanificadorActivity.class);
                            i.putExtras(extras);
                            // Started from bindView's context parameter, while the Intent itself
                            // is built with miContext.
                            context.startActivity(i);
                        }else if(items[item].equals(miContext.getResources().getString(R.string.ruta_hasta_parada))){
                            Log.i(TAG, " long " +latLng.longitude );
                            Bundle extras = new Bundle();
                            extras.putString("origen/Destino", "destino" );
                            extras.putParcelable("latlon", latLng);
                            Intent i = new Intent(miContext, PlanificadorActivity.class);
                            i.putExtras(extras);
                            context.startActivity(i);
                        }else if(items[item].equals(miContext.getResources().getString(R.string.transportes_parada))){
                            Bundle extras = new Bundle();
                            // Only the stop_rel value goes to DetalleParadaActivity, under this
                            // fully qualified key.
                            extras.putString("com.telrotec.attgmugi.ID_DATA_STOP", stop_rel);
                            Intent i = new Intent(miContext, DetalleParadaActivity.class);
                            i.putExtras(extras);
                            context.startActivity(i);
                        }
                    }
                });

                builder.show();
            }
        });
    }

    private static final class ViewHolder {
        private final TextView paradaName;
        private final ImageButton botonOpciones;
        private final RelativeLayout paradaContainer;

        public ViewHolder(final TextView paradaName, final ImageButton botonOpciones, RelativeLayout paradaContainer) {
            this.paradaName = paradaName;
            this.botonOpciones = botonOpciones;
            this.paradaContainer = paradaContainer;
        }
    }

}
