/*
 * Binds saved alerts from a database cursor into cards that show the alert name and its route
 * name. The base CursorRecyclerViewAdapter supplies the cursor for each bind. Each card keeps its
 * MiAviso in its tag, so a tap hands that alert to the listener. Inactive alerts are drawn half
 * transparent.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.MiAviso;

public class MisAvisosAdapter extends CursorRecyclerViewAdapter<MisAvisosAdapter.MisAvisosViewHolder>{
    private final static String TAG = MisAvisosAdapter.class.getSimpleName();

    public interface RecyclerViewClickListener{
        public void recyclerViewListClicked(MiAviso miAviso);
    }

    public static class MisAvisosViewHolder extends RecyclerView.ViewHolder {
        private final TextView vNombreAviso;
        private final TextView vLinea;
        private final RelativeLayout cardContainer;

        public MisAvisosViewHolder(View view){
            super(view);
            cardContainer = view.findViewById(R.id.card_container);
            vNombreAviso = (TextView) view.findViewById(R.id.nombre_aviso);
            vLinea = (TextView) view.findViewById(R.id.linea);
        }
    }

    /**
     * Static, so every instance shares it and each constructor call replaces it; the listener
     * passed in last receives taps from all MisAvisosAdapter cards.
     */
    private static RecyclerViewClickListener misAvisosListener;

    public MisAvisosAdapter(Context context, Cursor cursor, RecyclerViewClickListener listener){
        super(context, cursor);
        this.misAvisosListener = listener;
    }

    @Override
    public MisAvisosViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mis_avisos_cardview, parent, false);

        return new MisAvisosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MisAvisosViewHolder holder, Cursor cursor){
        // Builds the alert from the cursor the base class passes to this bind.
        final MiAviso miAviso = MiAviso.fromCursor(cursor);

        holder.vNombreAviso.setText(miAviso.getNombre());
        holder.vLinea.setText(miAviso.getRoute_name());
        // The click listener below reads the alert back from this tag, so a recycled card reports
        // its current row.
        holder.cardContainer.setTag(miAviso);

        holder.cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                misAvisosListener.recyclerViewListClicked((MiAviso) v.getTag());
            }
        });

        // An activo of 0 dims the card to half opacity, and any other value restores full opacity;
        // both branches are needed because a recycled card keeps the alpha set for an earlier row.
        if (miAviso.getActivo() == 0) {
            holder.cardContainer.setAlpha(0.5f);
        }
        else {
            holder.cardContainer.setAlpha(1.0f);
        }
    }
}
