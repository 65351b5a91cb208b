/*
 * Shows a cursor of stops as rows drawn along a line, with stop_name as the text and an icon
 * marking the first row, the last row or any row between. newView caches the row's views in a
 * ViewHolder tag. bindView reads _id, stop_rel, stop_lat and stop_lon, packs them into a
 * ParadaTemp and tags both the schedule button and the row with it. A tap on the button calls
 * irAHorariosClicked with _id and stop_rel, and a tap on the row calls listViewClicked with those
 * plus the coordinates.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.telrotec.attgmugi.R;

public class ParadasOfflineCursorAdapter extends CursorAdapter{
    private static final String TAG = ParadasOfflineCursorAdapter.class.getSimpleName();

    ViewHolder holder;
    /**
     * Receives both kinds of tap and is called without a null check, so it must be non-null.
     */
    private ParadasOfflineCursorAdapterListener listener;

    public interface ParadasOfflineCursorAdapterListener {
        public void irAHorariosClicked(String _id, String stop_id);
        public void listViewClicked(String _id, String stop_id, LatLng latLng);
    }

    public ParadasOfflineCursorAdapter(Context context, Cursor c, int flags, ParadasOfflineCursorAdapterListener listener) {
        super(context, c, flags);
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.paradas_offline_row, null);

        holder = new ViewHolder();
            holder.iconoParada = (ImageView) itemView.findViewById(R.id.icono_parada);
            holder.paradaName = (TextView) itemView.findViewById(R.id.nombre_parada);
            holder.irAHorarios = (Button) itemView.findViewById(R.id.ir_a_horarios);
            holder.row = (RelativeLayout) itemView.findViewById(R.id.container_row);

        itemView.setTag(holder);

        return itemView;
    }

    /**
     * Per-row snapshot read back from the clicked view's tag, since the cursor has moved on by the
     * time a tap arrives.
     */
    class ParadaTemp {
        String _id;
        String stop_id;
        LatLng latLng;

        public ParadaTemp (String _id, String stop_id, LatLng latLng){
            this._id = _id;
            this.stop_id = stop_id;
            this.latLng = latLng;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        holder = (ViewHolder) view.getTag();

        final String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        // The stop_rel column is what is handed on as stop_id.
        final String stop_id = cursor.getString(cursor.getColumnIndexOrThrow("stop_rel"));

        final String latitud = cursor.getString(cursor.getColumnIndexOrThrow("stop_lat"));
        final String longitud = cursor.getString(cursor.getColumnIndexOrThrow("stop_lon"));

        // Position decides the icon: 0 gives the start image, count-1 the end image, and every
        // other row the middle one. The first test wins, so a one-row cursor shows the start
        // image.
        if(cursor.getPosition() == 0){
            holder.iconoParada.setImageResource(R.drawable.linea_parada_inicio);
        }else if(cursor.getPosition() == (cursor.getCount()-1)){
            holder.iconoParada.setImageResource(R.drawable.linea_parada_final);
        }else{
            holder.iconoParada.setImageResource(R.drawable.linea_parada_mitad);
        }
        
        holder.paradaName.setText(cursor.getString(cursor.getColumnIndexOrThrow("stop_name")));


        // Double.valueOf throws on a null or non-numeric coordinate string, so each row needs both
        // values as decimal text.
        ParadaTemp paradaTemp = new ParadaTemp(_id, stop_id, new LatLng(Double.valueOf(latitud), Double.valueOf(longitud)));

        holder.irAHorarios.setTag(paradaTemp);
        // Listeners and tags are replaced on every bind, so a recycled row never keeps an earlier
        // row's data.
        holder.irAHorarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParadaTemp paradaTemp = (ParadaTemp) v.getTag();
                listener.irAHorariosClicked(paradaTemp._id, paradaTemp.stop_id);
            }
        });

        holder.row.setTag(paradaTemp);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParadaTemp paradaTemp = (ParadaTemp) v.getTag();
                listener.listViewClicked(paradaTemp._id, paradaTemp.stop_id, paradaTemp.latLng);
            }
        });
    }

    // Guarda las vistas de la fila para no tener que volver a buscarlas en cada bindView.
    private static class ViewHolder {
        ImageView iconoParada;
        TextView paradaName;
        Button irAHorarios;
        RelativeLayout row;
    }
}
