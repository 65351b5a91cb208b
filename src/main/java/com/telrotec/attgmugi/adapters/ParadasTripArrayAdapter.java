/*
 * Shows a list of ParadaTrip items as rows, each with the stop name and an icon marking the first,
 * last or in-between position, reusing recycled rows through a ViewHolder kept as their tag.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.ParadaTrip;

import java.util.List;

public class ParadasTripArrayAdapter extends ArrayAdapter<ParadaTrip>{

    /**
     * The same list given to the superclass; its size is used to find the last position.
     */
    private List<ParadaTrip> paradaTripList;

    static class ViewHolder {
        public ImageView iconoParada;
        public TextView nombreParada;
    }

    public ParadasTripArrayAdapter(Context context, List<ParadaTrip> paradaTripList) {
        // -1 is passed as the resource because getView inflates paradas_row_trip itself.
        super(context, -1, paradaTripList);
        this.paradaTripList = paradaTripList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ParadaTrip paradaTrip = getItem(position);

        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once; otherwise the holder is reused from the tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.paradas_row_trip, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.nombreParada = convertView.findViewById(R.id.nombre_parada);
            viewHolder.iconoParada = convertView.findViewById(R.id.icon);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.nombreParada.setText(paradaTrip.getParada_name());

        // The position 0 test comes before the last-position test, so a one-item list shows the
        // start icon.
        if(position == 0){

            viewHolder.iconoParada.setImageResource(R.drawable.linea_parada_inicio);

        }else if(position == paradaTripList.size()-1){

            viewHolder.iconoParada.setImageResource(R.drawable.linea_parada_final);

        }else{

            viewHolder.iconoParada.setImageResource(R.drawable.linea_parada_mitad);

        }

        return convertView;
    }

}
