/*
 * Fills a list with Recorridos items, showing each route's name in a recycled row and reporting a
 * tapped row's Recorridos to the ListViewClickListener given at construction. getView binds the
 * item to its row and stores it as the row's tag. The click handler therefore reads the item from
 * the view it receives instead of from a captured position.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.Recorridos;

import java.util.List;

public class DestinosDialogFragmentArrayAdapter extends ArrayAdapter<Recorridos> {

    private ListViewClickListener listener;

    public interface ListViewClickListener {
        public void listViewListClicked(Recorridos recorrido);
    }


    /**
     *
     * @param context contexto de la actividad
     * @param rutas lista con las rutas que cargaremos en el ListView
     * @param notifier parametro para hacer la notificación a la actividad enviando un item listView
     */
    public DestinosDialogFragmentArrayAdapter(Context context, List<Recorridos> rutas, ListViewClickListener notifier) {
        // -1 is passed as the layout because getView inflates paradas_row_base itself, so the base
        // class never inflates one.
        super(context, -1, rutas);
        this.listener = notifier;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Recorridos recorridoModel = getItem(position);


        ViewHolder viewholder;
        // New rows are inflated and their views cached in a ViewHolder tag; recycled rows reuse
        // that tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.paradas_row_base, parent, false);
            viewholder.nombreParadaDestino = (TextView) convertView.findViewById(R.id.nombre_parada);
            viewholder.fila = (RelativeLayout) convertView.findViewById(R.id.container_row);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.nombreParadaDestino.setText(recorridoModel.getRecorrido());

        // The tag is rewritten on every bind so a recycled row reports its current item, not the
        // one it first showed.
        viewholder.fila.setTag(recorridoModel);
        viewholder.fila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Recorridos recorrido = (Recorridos) v.getTag();
                listener.listViewListClicked(recorrido);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        TextView nombreParadaDestino;
        RelativeLayout fila;
    }
}
