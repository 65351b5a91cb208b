/*
 * Shows MugiKlub entries grouped into cards, one card per list in the map. Each card is headed by
 * a category icon and label and holds its own nested RecyclerView of titles. Binding a card picks
 * the header from the first entry's main category, then builds a fresh MugiKlubRowAdapter for that
 * list with a vertical layout manager. The click listener given here is handed to every nested
 * adapter, so taps on titles reach it.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.MugiKlub;
import com.telrotec.attgmugi.utils.DividerItemDecoration;
import com.telrotec.attgmugi.utils.LinearLayoutManager;

import java.util.HashMap;
import java.util.List;

public class MugiKlubListAdapter extends RecyclerView.Adapter<MugiKlubListAdapter.MugiKlubViewHolder>{
    private static final String TAG = MugiKlubListAdapter.class.getSimpleName();

    /**
     * Looked up by adapter position, so the keys must run from 0 to size() - 1 for each card to
     * find its list. Each list must be non-empty because bind reads its first entry.
     */
    private HashMap<Integer, List<MugiKlub>> multiLista;
    /**
     * Set in onCreateViewHolder and used in bind for the strings, the layout manager and the
     * divider; a holder is always created before it is bound.
     */
    private Context context;
    MugiKlubRowAdapter.RecyclerViewClickListener mugiListener;

    public class MugiKlubViewHolder extends RecyclerView.ViewHolder{
        private final TextView vTipoEvento;
        private final ImageView iTipoEvento;
        private final RecyclerView listaTitulos;

        public MugiKlubViewHolder(View view){
            super(view);
            vTipoEvento = (TextView) view.findViewById(R.id.text_tipo_evento);
            iTipoEvento = (ImageView) view.findViewById(R.id.imagen_tipo_evento);
            listaTitulos = (RecyclerView) view.findViewById(R.id.list_titulos);
        }
    }

    public MugiKlubListAdapter(HashMap<Integer, List<MugiKlub>> multiLista, MugiKlubRowAdapter.RecyclerViewClickListener listener){
        this.multiLista = multiLista;
        this.mugiListener = listener;
    }

    @Override
    public MugiKlubViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mugiklub_list_cardview, parent, false);

        return new MugiKlubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MugiKlubViewHolder holder, int position){
        // position is boxed to an Integer key; a missing key returns null, and the next lookup
        // then throws.
        List<MugiKlub> lista = multiLista.get(position);

        String texto = "";

        // An unknown category only logs a warning, which leaves the text empty and the icon as the
        // recycled holder last showed it.
        switch(lista.get(0).getCategoria_principal()) {
            case "sorteos":
                holder.iTipoEvento.setImageResource(R.drawable.sorteo);
                texto = context.getResources().getString(R.string.sorteos);
                break;
            case "agenda":
                holder.iTipoEvento.setImageResource(R.drawable.agenda);
                texto = context.getResources().getString(R.string.agenda);
                break;
            case "beneficios":
                holder.iTipoEvento.setImageResource(R.drawable.beneficio);
                texto = context.getResources().getString(R.string.beneficios);
                break;
            case "concursos":
                holder.iTipoEvento.setImageResource(R.drawable.concurso);
                texto = context.getResources().getString(R.string.concursos);
                break;
            case "opina":
                holder.iTipoEvento.setImageResource(R.drawable.encuesta);
                texto = context.getResources().getString(R.string.opina);
                break;
            default:
                Log.w(TAG, "tipo evento no reconocido");
        }

        holder.vTipoEvento.setText(texto);

        // A new row adapter and layout manager are made on every bind, replacing those of any
        // earlier card this holder showed.
        MugiKlubRowAdapter itemAdapter = new MugiKlubRowAdapter(lista, mugiListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // One divider per nested list, however often the card is bound again.
        if (holder.listaTitulos.getItemDecorationCount() == 0) {
            holder.listaTitulos.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        }
        holder.listaTitulos.setLayoutManager(layoutManager);
        holder.listaTitulos.setAdapter(itemAdapter);
    }

    @Override
    public int getItemCount(){
        return multiLista.size();
    }

}
