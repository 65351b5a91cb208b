/*
 * Fills the nested list inside a MugiKlub card with one row per entry, showing the entry's title.
 * Each row keeps its MugiKlub in its tag, and a tap passes that entry to the listener.
 */
package com.telrotec.attgmugi.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.MugiKlub;

import java.util.List;

public class MugiKlubRowAdapter extends RecyclerView.Adapter<MugiKlubRowAdapter.MugiKlubRowHolder>{
    private final static String TAG = MugiKlubRowAdapter.class.getSimpleName();

    public interface RecyclerViewClickListener{
        public void recyclerViewListClicked(MugiKlub mugi);
    }

    public static class MugiKlubRowHolder extends RecyclerView.ViewHolder{
        private final TextView tituloEvento;
        private final RelativeLayout listaItem;

        public MugiKlubRowHolder(View view){
            super(view);
            tituloEvento = (TextView) view.findViewById(R.id.titulo_evento);
            listaItem = view.findViewById(R.id.lista_item);
        }
    }

    private List<MugiKlub> mugiKlubList;
    /**
     * Static, so the most recent constructor call sets it for every row adapter; each
     * MugiKlubListAdapter bind passes its own listener here.
     */
    private static RecyclerViewClickListener mugiListener;

    public MugiKlubRowAdapter(List<MugiKlub> mugiKlubList, RecyclerViewClickListener listener){
        this.mugiKlubList = mugiKlubList;
        this.mugiListener = listener;
    }

    @Override
    public  MugiKlubRowHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mugiklub_list_item, parent, false);
        return new MugiKlubRowHolder(view);

    }

    @Override
    public void onBindViewHolder(MugiKlubRowHolder holder, int position){
        // Indexed by position in the list given at construction; getItemCount returns that list's
        // size.
        MugiKlub mugi = mugiKlubList.get(position);

        holder.tituloEvento.setText(mugi.getTitle());

        // The click listener reads the entry back from this tag, so a recycled row reports the
        // entry it currently shows.
        holder.listaItem.setTag(mugi);
        holder.listaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mugiListener.recyclerViewListClicked((MugiKlub) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount(){
        return mugiKlubList.size();
    }
}
