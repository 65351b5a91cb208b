/*
 * Shows each Route from a list as a card with its duration, optional departure and arrival times,
 * and a row of icons for its walking and transit segments, and reports taps on cards.
 * onCreateViewHolder inflates the card and keeps the parent's Context, which onBindViewHolder and
 * the click handler then use, so a view holder must be created before anything is bound. Binding
 * tags each card with its position. onClick reads that tag back, stores the route in the
 * application's GestorDatos and calls the listener, which receives no arguments.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.utils.GestorDatos;
import com.telrotec.directions.DetalleTransito;
import com.telrotec.directions.Route;
import com.telrotec.directions.Segment;

import java.util.List;

public class RutaAdapter extends RecyclerView.Adapter<RutaAdapter.RutaViewHolder> {
    private static final String TAG = RutaAdapter.class.getSimpleName();
    /**
     * Kept by reference as passed in, not copied, and positions from the layout manager index
     * straight into it.
     */
    private List<Route> routeList;
    /**
     * Called with no arguments, after the tapped route has been stored in GestorDatos.
     */
    private rutaRecyclerViewClickListener misRutasListener;
    /**
     * Null until the first onCreateViewHolder call sets it.
     */
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RutaAdapter(List<Route> routeList, rutaRecyclerViewClickListener listener) {
        this.routeList = routeList;
        misRutasListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RutaViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        // Kept for building icon and badge views while binding, and for reaching the application
        // object on click.
        context = parent.getContext();
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rutas_cardview, parent, false);
        // create ViewHolder
        RutaViewHolder viewHolder = new RutaViewHolder(itemLayoutView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RutaViewHolder holder,
                                 int position) {

        // the position is read back in onClick
        holder.vCard.setTag(Integer.valueOf(position));

        Route ruta = routeList.get(position);
        DetalleTransito detalleTransito;
        String duracion, tiempos;
        // These start empty, so a missing departure or arrival time adds nothing to the text.
        String salida = "";
        String llegada = "";
        boolean transit = false;

        if(ruta.getDeparture_time() != null) {
            salida = "  /  " + ruta.getDeparture_time();
        }
        if(ruta.getArrival_time() != null) {
            llegada = "-" + ruta.getArrival_time();
        }

        duracion = ruta.getDurationText();
        // For example, duration "25 min", departure "10:05" and arrival "10:30" give "25 min  /
        // 10:05-10:30"; with no departure it reads "25 min-10:30".
        tiempos = duracion + salida + llegada;

        List<Segment> segmentList = ruta.getSegments();

        // The card's icons are cleared first, so a rebound card shows only this route's.
        holder.vLayout.removeAllViews();
        // A walking segment resets the transit flag, and a transit segment sets it after adding
        // its views; segments of any other mode add nothing and leave the flag as it was.
        for (int j = 0; j < segmentList.size(); j++) {
            if(segmentList.get(j).getTravel_mode().equals("WALKING")) {

                ImageView imagen = new ImageView(context);
                imagen.setBackgroundResource(R.drawable.caminar);
                holder.vLayout.addView(imagen);
                transit = false;
            } else if(segmentList.get(j).getTravel_mode().equals("TRANSIT")) {
                detalleTransito = segmentList.get(j).getDetalleTransito();
                ImageView imagen = new ImageView(context);
                // separate consecutive transit segments
                if(transit){
                    View separador = new View(context);
                    // A blank view 10 pixels wide and full height: TRANSIT, TRANSIT gives icon,
                    // gap, icon, while TRANSIT, WALKING, TRANSIT gets no gap.
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT);
                    separador.setLayoutParams(lparams);
                    holder.vLayout.addView(separador);
                }
                // With no vehicle type the image gets no background, but it is still added below.
                if(detalleTransito.getTipoVehiculo() != null){
                    if(detalleTransito.getTipoVehiculo().equals("BUS")) {
                        imagen.setBackgroundResource(R.drawable.bus);
                    } else if(detalleTransito.getTipoVehiculo().equals("HEAVY_RAIL")) {
                        imagen.setBackgroundResource(R.drawable.tren);
                    } else {
                        // Any vehicle type other than BUS or HEAVY_RAIL shows the metro drawable.
                        imagen.setBackgroundResource(R.drawable.metro);
                    }
                }
                holder.vLayout.addView(imagen);
                // A bus with a short name gets a badge showing it.
                if("BUS".equals(detalleTransito.getTipoVehiculo()) && detalleTransito.getShort_name_Linea() != null && !detalleTransito.getShort_name_Linea().isEmpty()) {
                    TextView linea = new TextView(context);
                    // Converts 0 dp start padding and 7 dp end padding to pixels for the screen's
                    // density, which leaves space after the line name.
                    linea.setPaddingRelative((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics()), 0);
                    linea.setText(detalleTransito.getShort_name_Linea());
                    linea.setTextSize(16);
                    linea.setGravity(Gravity.CENTER);
                    linea.setBackgroundColor(Color.RED);
                    linea.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linea.setLayoutParams(lparams);
                    holder.vLayout.addView(linea);
                }
                transit = true;
            }
        }
        holder.vTiempos.setText(tiempos);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return routeList.size();
    }

    public class RutaViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected TextView vTiempos;
        protected CardView vCard;
        protected LinearLayout vLayout;

        public RutaViewHolder(View v) {
            super(v);
            vTiempos =  (TextView) v.findViewById(R.id.tiempos_linea);
            vLayout = (LinearLayout) v.findViewById(R.id.pasos_linea_layout);
            vCard = (CardView) v.findViewById(R.id.card_view);
            vCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the Integer stored in onBindViewHolder, unboxed here to index the
            // route list.
            int mPos = (int) v.getTag();
            // The route is put on the application object, cast to GestorDatos, before the listener
            // is called, so it is already stored when the listener runs.
            Route ruta = routeList.get(mPos);
            ((GestorDatos) context.getApplicationContext())
                    .setRoute(ruta);
            misRutasListener.rutaRecyclerViewListClicked();
        }
    }

    /**
     * Implemented by the list's host to react to a tap; it receives no route or position.
     */
    public interface rutaRecyclerViewClickListener {
        void rutaRecyclerViewListClicked();
    }
}
