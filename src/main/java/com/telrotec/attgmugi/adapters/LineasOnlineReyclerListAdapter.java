/*
 * Shows a list of LineaOnline entries as rows, each with a transport icon, the line name and up to
 * two departure times written as the time left until then. onBindViewHolder fills each row and
 * turns "HH:mm" strings into countdowns through diferenciarHora. diferenciarHora measures against
 * one Calendar taken when the adapter is constructed and never refreshed. A real time is preferred
 * over an estimated one, and the connection icon shows which kind the first time came from.
 * Tapping a row passes its LineaOnline, carried in the row's tag, to the listener given at
 * construction.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.LineaOnline;

import java.util.Calendar;
import java.util.List;

public class LineasOnlineReyclerListAdapter extends RecyclerView.Adapter<LineasOnlineReyclerListAdapter.LineasOnlineViewHolder> {
    private static final String TAG = LineasOnlineReyclerListAdapter.class.getSimpleName();

    public interface RecyclerViewClickListener{
        public void recyclerViewListClicked(LineaOnline linea);
    }

    /**
     * Called on every row tap with the row's item, so it must be non-null.
     */
    private RecyclerViewClickListener mugiListener;
    private List<LineaOnline> lineaOnlineList;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder for the "no departures" string;
     * RecyclerView creates a holder before binding it, so the field is set by then.
     */
    private Context context;
    /**
     * Captured once in the constructor, so every countdown is measured from that moment, not from
     * when a row is bound.
     */
    private Calendar calendar;

    public class LineasOnlineViewHolder extends RecyclerView.ViewHolder {
        private final TextView nombreLinea;
        private final TextView tiempo1;
        private final TextView tiempo2;
        private final ImageView iconoLinea;
        private final ImageView iconoConexion;
        private final RelativeLayout listaItem;

        public LineasOnlineViewHolder(View view){
            super(view);
            nombreLinea = (TextView) view.findViewById(R.id.nombre_linea);
            tiempo1 = (TextView) view.findViewById(R.id.primer_tiempo);
            tiempo2 = (TextView) view.findViewById(R.id.segundo_tiempo);
            iconoLinea = (ImageView) view.findViewById(R.id.icono_linea);
            iconoConexion = (ImageView) view.findViewById(R.id.icono_conexion);
            listaItem = view.findViewById(R.id.container_row);
        }
    }

    public LineasOnlineReyclerListAdapter(List<LineaOnline> lineaOnlineList, RecyclerViewClickListener mugiListener){
        this.lineaOnlineList = lineaOnlineList;
        this.mugiListener = mugiListener;
        calendar = Calendar.getInstance();
    }

    @Override
    public LineasOnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lineas_online_row, parent, false);

        return new LineasOnlineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LineasOnlineViewHolder holder, int position) {
        String tiempo_1 = "", tiempo_2 = "";
        boolean mostrar = true;

        // The list is indexed directly by position, and getItemCount returns its size.
        LineaOnline item = lineaOnlineList.get(position);

        final String nombreLinea = item.getLinea_short_name();

        // Any transporte other than exactly "bus" gets the train icon.
        if (item.getTransporte().equals("bus")) {
            holder.iconoLinea.setImageResource(R.drawable.bus);
        }
        else {
            holder.iconoLinea.setImageResource(R.drawable.tren);
        }

        // An empty short name or A1, A2 or A3 shows only the long name; otherwise a short name
        // "12" and a long name "X" show as "12 - X".
        if (nombreLinea.equals("") || nombreLinea.equals("A1") || nombreLinea.equals("A2") || nombreLinea.equals("A3")) {
            holder.nombreLinea.setText(item.getLinea_long_name());
        }
        else {
            holder.nombreLinea.setText(nombreLinea + " - " + item.getLinea_long_name());
        }

        // Each bind sets the icon image here and its visibility further down, because a recycled
        // holder keeps whatever the previous row set.
        if (!item.getTiempo_real_1().equals("")) {
            tiempo_1 = diferenciarHora(calendar, item.getTiempo_real_1());
            holder.iconoConexion.setImageResource(R.drawable.enchufado);
            // A null result means the real time has already passed; with no estimated time the
            // row shows none.
            if (tiempo_1 == null) {
                tiempo_1 = item.getTiempo_estimado_1().equals("") ? null : diferenciarHora(calendar, item.getTiempo_estimado_1());
                holder.iconoConexion.setImageResource(R.drawable.desenchufado);
            }
        }
        else if (!item.getTiempo_estimado_1().equals("")) {
            tiempo_1 = diferenciarHora(calendar, item.getTiempo_estimado_1());
            holder.iconoConexion.setImageResource(R.drawable.desenchufado);
        }
        else {
            mostrar = false;
        }

        // mostrar is true whenever some time string existed, even if diferenciarHora returned null
        // for it.
        if (mostrar) {
            holder.tiempo1.setText(tiempo_1);
        } else {
            holder.tiempo1.setText("");
        }

        // Keeps the first time's flag so that mostrar can be reused for the second time.
        boolean mostrarPrimero = mostrar;
        mostrar = true;

        // Uses the same choice of real over estimated time as the first slot, but the second time
        // never changes the connection icon.
        if (!item.getTiempo_real_2().equals("")) {
            tiempo_2 = diferenciarHora(calendar, item.getTiempo_real_2());
            if (tiempo_2 == null) {
                tiempo_2 = item.getTiempo_estimado_2().equals("") ? null : diferenciarHora(calendar, item.getTiempo_estimado_2());
            }
        }
        else if (!item.getTiempo_estimado_2().equals("")) {
            tiempo_2 = diferenciarHora(calendar, item.getTiempo_estimado_2());
        }
        else {
            mostrar = false;
        }

        if (mostrar) {
            holder.tiempo2.setText(tiempo_2);
        } else {
            holder.tiempo2.setText("");
        }

        // With neither time available, the row shows the "no departures" text and hides the
        // connection icon; otherwise the icon shows.
        if (!mostrarPrimero && !mostrar) {
            String sinSalidas = context.getResources().getString(R.string.sin_salidas);
            holder.tiempo1.setText("  " + sinSalidas);
            holder.tiempo2.setText("");
            holder.iconoConexion.setVisibility(View.GONE);
        } else {
            holder.iconoConexion.setVisibility(View.VISIBLE);
        }

        // The listener reads the item back from the view's tag set here, so it reports the row
        // currently bound.
        holder.listaItem.setTag(item);
        holder.listaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mugiListener.recyclerViewListClicked((LineaOnline) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lineaOnlineList.size();
    }

    // Devuelve el tiempo restante hasta "HH:mm", o null si esa hora ya ha pasado
    private String diferenciarHora(Calendar calendar, String tiempo) {
        // The comparison ignores the day: at 23:50, "00:10" gives an hour difference of -23 and
        // counts as passed.
        int minutos_actuales = calendar.get(Calendar.MINUTE);
        int horas_actuales = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours are read from characters 0–1 and minutes from 3–4, as in "15:10"; any other text
        // there makes parseInt throw.
        int hora = Integer.parseInt(tiempo.substring(0, 2));
        int minutos = Integer.parseInt(tiempo.substring(3, 5));

        int horas_final = hora - horas_actuales;
        int minutos_final = minutos - minutos_actuales;

        // Past when in an earlier hour, or in this hour with the minutes behind. A later hour with
        // fewer minutes is handled by the borrow below.
        if (horas_final < 0 || horas_final == 0 && minutos_final < 0) {
            return null;
        }

        // Borrows an hour when the minutes are behind. At 14:50, "15:10" gives 1 h and -40 min,
        // which becomes 0 h 20 min and returns "20'"; at 14:05, "16:30" gives "2h 25'".
        if (minutos_final < 0) {
            minutos_final += 60;
            horas_final--;
        }

        String respuesta = minutos_final + "'";
        if (horas_final > 0) {
            respuesta = horas_final + "h " + respuesta;
        }

        return respuesta;
    }
}
