/*
 * Lists saved places from a cursor as cards that show a name and an address. Only the edit label
 * is clickable: bind stores the MiSitio in its tag, and a tap logs and then passes that place to
 * the listener.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.MiSitio;

public class MisSitiosAdapter extends CursorRecyclerViewAdapter<MisSitiosAdapter.MisSitiosViewHolder>{
    private final static String TAG = MisSitiosAdapter.class.getSimpleName();

    public interface RecyclerViewClickListener{
        public void recyclerViewListClicked(MiSitio sitio);
    }

    public static class MisSitiosViewHolder extends RecyclerView.ViewHolder {
        private final TextView vNombreSitio, vAddress, vEditar;

        public MisSitiosViewHolder(View view){
            super(view);
            vNombreSitio = (TextView) view.findViewById(R.id.nombre_sitio);
            vAddress = (TextView) view.findViewById(R.id.address);
            vEditar = (TextView) view.findViewById(R.id.editar);
        }
    }

    /**
     * Static, so all instances share it and the latest constructor call sets it.
     */
    private static RecyclerViewClickListener misSitiosListener;

    public MisSitiosAdapter(Context context, Cursor cursor, RecyclerViewClickListener listener){
        super(context, cursor);
        misSitiosListener = listener;
    }

    @Override
    public MisSitiosViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mis_sitios_cardview, parent, false);

        return new MisSitiosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MisSitiosViewHolder holder, Cursor cursor){
        // Builds the place from the cursor the base class passes to this bind.
        MiSitio miSitio = MiSitio.fromCursor(cursor);

        holder.vAddress.setText(miSitio.getAddress());
        holder.vNombreSitio.setText(miSitio.getNombre());

        holder.vEditar.setTag(miSitio);
        // A new click listener is attached on each bind; it reads the place from the tag, so it
        // matches the row currently bound.
        holder.vEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"boton pulsado");
                misSitiosListener.recyclerViewListClicked((MiSitio) v.getTag());
            }
        });
    }
}
