/*
 * Feeds a RecyclerView with ParadaOnline items, each showing a stop name and up to two upcoming
 * trips with the time left until arrival. For each trip, onBindViewHolder picks the real-time
 * value or else the scheduled one, turns it into text with diferenciarHora, and tags the trip's
 * view with a MyTag for the shared botonClickListener. That listener records the tapped row and
 * trip in selected_item and trip_pulsado, which later binds use to highlight the row and activate
 * one trip view. A tap on the row itself passes the whole ParadaOnline to the listener.
 */
package com.telrotec.attgmugi.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.ParadaOnline;

import java.util.Calendar;
import java.util.List;

public class ParadasOnlineReyclerListAdapter extends RecyclerView.Adapter<ParadasOnlineReyclerListAdapter.ParadasOnlineViewHolder>{
    private static final String TAG = ParadasOnlineReyclerListAdapter.class.getSimpleName();

    private List<ParadaOnline> paradaOnlineList;
    /**
     * Taken once in the constructor and never refreshed, so every time left is measured from the
     * moment the adapter was created.
     */
    private Calendar calendar;
    /**
     * Row to highlight; it starts at 0, so the first row is highlighted before any tap.
     */
    private int selected_item = 0;
    /**
     * Which trip view of the selected row is activated: 1 or 2, starting at 1.
     */
    private int trip_pulsado = 1;

    private RecyclerViewClickListener mugiListener;

    public interface RecyclerViewClickListener{
        public void recyclerViewListClicked(ParadaOnline paradaOnline);
        public void recyclerViewButtonClicked(String trip_id, LatLng latLng, int posicion, String tiempo, String nombreParada);
    }

    public ParadasOnlineReyclerListAdapter(List<ParadaOnline> paradaList, RecyclerViewClickListener mugiListener) {
        this.paradaOnlineList = paradaList;
        this.mugiListener = mugiListener;

        calendar = Calendar.getInstance();
    }

    public class ParadasOnlineViewHolder extends RecyclerView.ViewHolder {
        private final TextView nombreParada;
        private final TextView tiempo1;
        private final TextView tiempo2;

        private final RelativeLayout listaItem;
        private final RelativeLayout trip_1;
        private final RelativeLayout trip_2;

        public ParadasOnlineViewHolder(final View view) {
            super(view);
            nombreParada = view.findViewById(R.id.nombre_parada);
            tiempo1 =  view.findViewById(R.id.tiempo_trip1);
            tiempo2 = view.findViewById(R.id.tiempo_trip2);
            listaItem = view.findViewById(R.id.container_row);
            trip_1 = view.findViewById(R.id.container_trip1);
            trip_2 = view.findViewById(R.id.container_trip2);
        }
    }

    /**
     * Holds everything a trip tap needs and is stored on the trip view, because the holder is
     * reused for other positions; holder is kept here, but the listener only reads the other
     * fields.
     */
    private class MyTag {
        String trip_id;
        LatLng latLng;
        int position;
        ParadasOnlineViewHolder holder;
        String tiempo;
        String nombreParada;

        public MyTag (String trip_id, LatLng latLng, int position, ParadasOnlineViewHolder holder, String tiempo, String nombreParada){
            this.trip_id = trip_id;
            this.latLng = latLng;
            this.position = position;
            this.holder = holder;
            this.tiempo = tiempo;
            this.nombreParada = nombreParada;
        }

        public String getTrip_id() {
            return trip_id;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public int getPosition() {
            return position;
        }

        public ParadasOnlineViewHolder getHolder() {
            return holder;
        }

        public String getTiempo() {
            return tiempo;
        }

        public String getNombreParada() { return nombreParada; }
    }

    /**
     * A single instance is shared by every trip view, and it tells trip 1 from trip 2 by the
     * tapped view's id. The new selection shows only when rows are bound again, since nothing here
     * asks the RecyclerView to rebind.
     */
    View.OnClickListener botonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MyTag myTag = (MyTag) v.getTag();
            selected_item = myTag.getPosition();
            mugiListener.recyclerViewButtonClicked(myTag.getTrip_id(), myTag.getLatLng(), myTag.getPosition(), myTag.tiempo, myTag.getNombreParada());

            if(v.getId() == R.id.container_trip1){
                trip_pulsado = 1;
            }else if (v.getId() == R.id.container_trip2){
                trip_pulsado = 2;
            }
        }
    };

    @Override
    public ParadasOnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paradas_online_row, parent, false);
        return new ParadasOnlineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ParadasOnlineViewHolder holder, final int position) {

        String hora_parada = "";

        ParadaOnline paradaOnline = paradaOnlineList.get(position);

        // Recycled holders keep their earlier state, so both branches set the background and both
        // activated flags each time.
        if (position == selected_item) {

            holder.listaItem.setBackgroundResource(R.color.fondo_gris);

            if(trip_pulsado == 1){

                holder.trip_1.setActivated(true);
                holder.trip_2.setActivated(false);

            }else if(trip_pulsado == 2){

                holder.trip_1.setActivated(false);
                holder.trip_2.setActivated(true);

            }
        } else {

            holder.listaItem.setBackgroundResource(0);
            holder.trip_2.setActivated(false);
            holder.trip_1.setActivated(false);

        }

        holder.nombreParada.setText(paradaOnline.getStop_name());

        // An empty trip id means there is no trip: the view is made non-clickable and shows "-/-".
        if(paradaOnline.getTrip_id_1().equals("")){

            holder.trip_1.setClickable(false);
            holder.tiempo1.setText("-/-");

        }else{

            holder.trip_1.setClickable(true);
            holder.trip_1.setVisibility(View.VISIBLE);

            // The real-time value is used first; when it lies in the past, diferenciarHora returns
            // null and the scheduled arrival time, if any, is used instead, with the estimated style.
            if(!paradaOnline.getTiempo_real_1().equals("")){

                hora_parada = diferenciarHora(calendar, paradaOnline.getTiempo_real_1());
                holder.trip_1.setBackgroundResource(R.drawable.boton_tiempo_selector_real);

                if(hora_parada == null){

                    // A real-time value in the past falls back to the scheduled time; with no
                    // scheduled time the text is null, and the view shows nothing.
                    hora_parada = paradaOnline.getArrival_time_1().equals("") ? null : diferenciarHora(calendar, paradaOnline.getArrival_time_1());
                    holder.trip_1.setBackgroundResource(R.drawable.boton_tiempo_selector_estimado);


                }

            }else if(!paradaOnline.getArrival_time_1().equals("")){

                hora_parada = diferenciarHora(calendar, paradaOnline.getArrival_time_1());
                holder.trip_1.setBackgroundResource(R.drawable.boton_tiempo_selector_estimado);

            }

            // Stop coordinates are parsed from strings and throw on null or non-numeric values.
            MyTag myTag = new MyTag(paradaOnline.getTrip_id_1(), new LatLng( Double.parseDouble(paradaOnline.getStop_lat()), Double.parseDouble(paradaOnline.getStop_lon())),
                    position, holder, hora_parada, paradaOnline.getStop_name());

            holder.trip_1.setTag(myTag);
            holder.trip_1.setOnClickListener(botonClickListener);

            // When neither time is present hora_parada stays empty, and when the scheduled time is
            // also past it is null; either way the text is blank.
            holder.tiempo1.setText(hora_parada);

        }

        if(paradaOnline.getTrip_id_2().equals("")){

            holder.trip_2.setClickable(false);
            holder.tiempo2.setText("-/-");

        }else{

            // Reset so that trip 1's text can't carry over when trip 2 has neither time.
            hora_parada = "";

            holder.trip_2.setClickable(true);
            holder.trip_2.setVisibility(View.VISIBLE);

            if(!paradaOnline.getTiempo_real_2().equals("")){

                hora_parada = diferenciarHora(calendar, paradaOnline.getTiempo_real_2());
                holder.trip_2.setBackgroundResource(R.drawable.boton_tiempo_selector_real);

                if(hora_parada == null){

                    hora_parada = paradaOnline.getArrival_time_2().equals("") ? null : diferenciarHora(calendar, paradaOnline.getArrival_time_2());
                    holder.trip_2.setBackgroundResource(R.drawable.boton_tiempo_selector_estimado);

                }

            }else if(!paradaOnline.getArrival_time_2().equals("")){

                hora_parada = diferenciarHora(calendar, paradaOnline.getArrival_time_2());
                holder.trip_2.setBackgroundResource(R.drawable.boton_tiempo_selector_estimado);

            }

            MyTag myTag = new MyTag(paradaOnline.getTrip_id_2(), new LatLng( Double.parseDouble(paradaOnline.getStop_lat()), Double.parseDouble(paradaOnline.getStop_lon())),
                    position, holder, hora_parada, paradaOnline.getStop_name());

            holder.trip_2.setTag(myTag);
            holder.trip_2.setOnClickListener(botonClickListener);

            holder.tiempo2.setText(hora_parada);

        }

        // The tag is the item itself, so a row tap hands on whichever ParadaOnline was bound to
        // this holder last.
        holder.listaItem.setTag(paradaOnline);
        holder.listaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParadaOnline paradaOnline = (ParadaOnline) v.getTag();
                mugiListener.recyclerViewListClicked(paradaOnline);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paradaOnlineList.size();
    }

    /**
     * Returns the time left from the calendar's hour and minute to a time whose first five
     * characters are a two-digit hour, one separator and a two-digit minute, e.g. "11:05"; seconds
     * and any later characters are ignored.
     */
    private String diferenciarHora(Calendar calendar, String hora){

        String horaDiferencia = "";

        int minutoActual = calendar.get(Calendar.MINUTE);
        int horaActual = calendar.get(Calendar.HOUR_OF_DAY);

        int horaParada = Integer.parseInt(hora.substring(0, 2));
        int minutoParada = Integer.parseInt(hora.substring(3, 5));

        // Hours are compared within one day, so 23:50 now and "00:10" gives -23 and therefore
        // null.
        int hora_diferencia = horaParada - horaActual;
        int minuto_diferencia = minutoParada - minutoActual;

        // Returns null when the time is in an earlier hour, or earlier in the same hour, e.g. 10:30
        // now and "09:45" or "10:15".
        if(hora_diferencia < 0 || hora_diferencia == 0 && minuto_diferencia < 0){

            horaDiferencia = null;

        }else{

            // Borrows an hour when the minutes go negative, which is only reached with
            // hora_diferencia of at least 1. For example, 10:50 now and "11:05" gives 1 and -45,
            // then 0 and 15, so the result is "15'".
            if(minuto_diferencia < 0){

                hora_diferencia--;
                minuto_diferencia = 60 + minuto_diferencia;

            }

            // The hour part appears only when it is positive: 10:30 now and "12:45" gives "2h
            // 15'", while the same minute gives "0'".
            if(hora_diferencia > 0){

                horaDiferencia = hora_diferencia+"h ";

            }

            horaDiferencia = horaDiferencia + minuto_diferencia+"'";

        }

        return horaDiferencia;

    }

}
