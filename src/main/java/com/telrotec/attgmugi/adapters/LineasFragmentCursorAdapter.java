/*
 * Cursor adapter for route rows: newView inflates lineas_row and caches its icon and name views in
 * a holder tag, and bindView fills them from the current cursor row. The cursor must contain
 * route_short_name, route_long_name and transporte columns, since getColumnIndexOrThrow throws if
 * one is missing.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telrotec.attgmugi.R;

public class LineasFragmentCursorAdapter extends SimpleCursorAdapter {

    private static final String TAG = LineasFragmentCursorAdapter.class.getSimpleName();
    private ViewHolder holder;


    public LineasFragmentCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.lineas_row, null);

        holder = new ViewHolder();
        holder.iconolinea = (ImageView) v.findViewById(R.id.icono_linea);
        holder.nombreLinea = (TextView) v.findViewById(R.id.nombre_linea);
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        holder = (ViewHolder) v.getTag();

        String shortName = cursor.getString(cursor.getColumnIndexOrThrow("route_short_name"));

        // si no existe el short_name (o es A1, A2 o A3) ponemos solo el nombre largo de la ruta
        if (shortName.equals("") || shortName.equals("A1") || shortName.equals("A2") || shortName.equals("A3")) {
            holder.nombreLinea.setText(cursor.getString(cursor.getColumnIndexOrThrow("route_long_name")));
        } else {
            holder.nombreLinea.setText(shortName + " - " + cursor.getString(cursor.getColumnIndexOrThrow("route_long_name")));
        }

        // Only the exact value "bus" selects the bus icon; any other transporte value gets the
        // train icon.
        if (cursor.getString(cursor.getColumnIndexOrThrow("transporte")).equals("bus")) {
            holder.iconolinea.setImageResource(R.drawable.bus);
        } else {
            holder.iconolinea.setImageResource(R.drawable.tren);
        }
    }

    private static class ViewHolder {
        ImageView iconolinea;
        TextView nombreLinea;
    }

}
