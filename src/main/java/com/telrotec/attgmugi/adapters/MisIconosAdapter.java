/*
 * Shows saved places from a cursor as icon tiles with a name, choosing the icon from the place's
 * icon type. The view holder is itself the click listener on the icon frame. Bind stores the
 * MiSitio in the frame's tag, and a tap reads it back and passes it to the listener that the
 * constructor stores in a static field.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.MiSitio;

public class MisIconosAdapter extends CursorRecyclerViewAdapter<MisIconosAdapter.MisSitiosViewHolder>{
    private final static String TAG = MisIconosAdapter.class.getSimpleName();

    public interface RecyclerViewClickListener{
        public void recyclerViewListClicked(MiSitio sitio);
    }

    /**
     * As a static nested class it can read only static outer fields, and it reaches the listener
     * through one.
     */
    public static class MisSitiosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView vNombreSitio;
        private final LinearLayout vMarco;
        private final ImageView vIcono;

        public MisSitiosViewHolder(View view){
            super(view);

            vNombreSitio = (TextView) view.findViewById(R.id.texto);
            vMarco = (LinearLayout) view.findViewById(R.id.marco_icono);
            vIcono = (ImageView) view.findViewById(R.id.icono);

            // Registered once per holder; the site comes from the tag, which each bind overwrites,
            // so a recycled holder reports the row it currently shows.
            vMarco.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MiSitio miSitio = (MiSitio) v.getTag();

            misSitiosListener.recyclerViewListClicked(miSitio);
        }
    }

    /**
     * Shared by every instance, and each constructor call replaces it.
     */
    private static RecyclerViewClickListener misSitiosListener;

    public MisIconosAdapter(Context context, Cursor cursor, RecyclerViewClickListener listener){
        super(context, cursor);
        this.misSitiosListener = listener;
    }

    @Override
    public MisSitiosViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mis_sitios_element, parent, false);

        return new MisSitiosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MisSitiosViewHolder holder, Cursor cursor){
        MiSitio miSitio = MiSitio.fromCursor(cursor);

        holder.vNombreSitio.setText(miSitio.getNombre());
        holder.vMarco.setTag(miSitio);

        // Types 0, 1 and 2 each map to one drawable; any other value throws out of
        // onBindViewHolder, so the stored type must stay in that range.
        switch (miSitio.getTipoIcono()) {
            case 0:
                holder.vIcono.setBackgroundResource(R.drawable.favorito_casa_2);
                break;
            case 1:
                holder.vIcono.setBackgroundResource(R.drawable.favorito_trabajo_2);
                break;
            case 2:
                holder.vIcono.setBackgroundResource(R.drawable.favorito_otro_2);
                break;
            default:
                throw new IllegalArgumentException("Tipo de icono desconocido");

        }
    }
}
