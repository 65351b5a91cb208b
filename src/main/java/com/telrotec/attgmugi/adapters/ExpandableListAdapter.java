/*
 * Shows a route as expandable rows: each Segment in the list is a group, and its sub-segments are
 * the children, which show only their instruction text. Group rows vary by travel mode. Transit
 * segments show line name, short code, vehicle colour and icon, plus departure and arrival stops
 * and times, while walking segments hide that detail. Views are recycled, so the branches set
 * visibility explicitly. The constructor keeps the list by reference and counts are read from it
 * on each call.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrotec.attgmugi.R;
import com.telrotec.directions.DetalleTransito;
import com.telrotec.directions.Segment;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ExpandableListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Each element is a group; its getSubSegments list supplies that group's children.
     */
    private List<Segment> listDataHeader;


    public ExpandableListAdapter(Context context, List<Segment> listDataHeader) {
        Log.i(TAG, "constructor");
        this.context = context;
        this.listDataHeader = listDataHeader;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A segment with an empty sub-segment list yields zero children, which hides the expand
        // indicator in getGroupView.
        return listDataHeader.get(groupPosition).getSubSegments().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.listDataHeader.get(groupPosition).getSubSegments()
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves: group 2 gets id 2, and child 0 of any group gets id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_parent_row,
                    null);
        }
        //Inicio bloque pintar imagen contraer expandir
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        RelativeLayout detalleViaje = (RelativeLayout) convertView.findViewById(R.id.detalle_viaje);
        //pintamos la flechita de expad o contraer solo cuando tenga hijos
        if (getChildrenCount(groupPosition) > 0) {
            indicator.setVisibility(View.VISIBLE);
            if (isExpanded) {
                indicator.setImageResource(R.drawable.contraer);
                convertView.setPadding(0, 0, 0, 0);
            } else {
                //si no esta expandida añado un padding de 20 para que no se junten los segmentos y diferenciarlos bien parta el usuario
                convertView.setPadding(0, 0, 0, 20);
                indicator.setImageResource(R.drawable.expandir);
            }
        } else {
            indicator.setVisibility(View.GONE);
        }
        //Fin bloque pintar imagen contraer expandir

        Segment data = this.listDataHeader.get(groupPosition);
        //pintar datos cabecera tiempo - ubicacion - numero de linea bus
        ImageView tipoTransporte = (ImageView) convertView.findViewById(R.id.tipo_transporte);
        TextView nombreLinea = (TextView) convertView.findViewById(R.id.nombre_linea);
        TextView ubicacion = (TextView) convertView.findViewById(R.id.ubicacion);
        TextView tiempo = (TextView) convertView.findViewById(R.id.tiempo);
        TextView shortCodeLinea = (TextView) convertView.findViewById(R.id.short_code_linea);
        ImageView shortCodeLineaImg = (ImageView) convertView.findViewById(R.id.short_code_linea_img);

        LinearLayout linea2 = (LinearLayout) convertView.findViewById(R.id.linea);

        ubicacion.setText(data.getInstruction());
        // Builds the time text piece by piece: for a bus segment whose distance text is "2 km" it
        // becomes "2 km " plus the bus string, and the final setText appends the durante string
        // and the duration.
        String distance = data.getDistanceText() + " ";
        if (data.getTravel_mode().equals("TRANSIT")) {
            linea2.setVisibility(View.VISIBLE);

            DetalleTransito dt = data.getDetalleTransito();
            // Both line labels are hidden first and shown only when their text is non-empty, so a
            // recycled row doesn't keep the previous segment's line.
            nombreLinea.setVisibility(View.GONE);
            if (dt.getNombreLinea() != null && !dt.getNombreLinea().isEmpty()) {
                nombreLinea.setText(dt.getNombreLinea());
                nombreLinea.setVisibility(View.VISIBLE);
            }
            shortCodeLinea.setVisibility(View.GONE);
            if (dt.getShort_name_Linea() != null && !dt.getShort_name_Linea().isEmpty()) {
                shortCodeLinea.setText(dt.getShort_name_Linea());
                shortCodeLinea.setVisibility(View.VISIBLE);
            }

            // Vehicle types other than BUS, HEAVY_RAIL and SUBWAY get no short-code colour or
            // image; a null type also hides the detail block below.
            shortCodeLineaImg.setBackgroundResource(0);
            shortCodeLinea.setBackgroundResource(0);
            if (dt.getTipoVehiculo() != null) {
                if (dt.getTipoVehiculo().equals("BUS")) {
                    shortCodeLineaImg.setBackgroundResource(R.drawable.bus);
                    shortCodeLinea.setBackgroundResource(R.color.rojo_bus);
                } else if (dt.getTipoVehiculo().equals("HEAVY_RAIL")) {
                    shortCodeLineaImg.setBackgroundResource(R.drawable.tren);
                    shortCodeLinea.setBackgroundResource(R.color.azul_tren);
                } else if (dt.getTipoVehiculo().equals("SUBWAY")) {
                    shortCodeLineaImg.setBackgroundResource(R.drawable.metro);
                    shortCodeLinea.setBackgroundResource(R.color.amarillo_metro);
                }
            }


            if (dt.getTipoVehiculo() != null) {
                tipoTransporte.setBackgroundResource(R.drawable.direction);
                if (dt.getTipoVehiculo().equals("BUS")) {
                    distance += context.getResources().getString(R.string.bus);
                } else if (dt.getTipoVehiculo().equals("HEAVY_RAIL")) {
                    distance += context.getResources().getString(R.string.tren);
                } else if (dt.getTipoVehiculo().equals("SUBWAY")) {
                    distance += context.getResources().getString(R.string.metro);
                }

                //Inicio se pinta los datos del viaje en transito SUBWAY, BUS, HEAVY_RAIL
                if (detalleViaje != null) {
                    detalleViaje.setVisibility(View.VISIBLE);
                    TextView estacion_salida = (TextView) convertView.findViewById(R.id.estacion_salida);
                    TextView tiempo_salida = (TextView) convertView.findViewById(R.id.tiempo_salida);

                    TextView estacion_llegada = (TextView) convertView.findViewById(R.id.estacion_llegada);
                    TextView tiempo_llegada = (TextView) convertView.findViewById(R.id.tiempo_llegada);

                    estacion_salida.setText(dt.getParadaSalidaNombre());
                    estacion_llegada.setText(dt.getParadaLlegadaNombre());

                    tiempo_salida.setText(context.getResources().getString(R.string.salida_estimada) + ": " + dt.getTiempoSalida());
                    tiempo_llegada.setText(context.getResources().getString(R.string.llegada_estimada) + ": " + dt.getTiempoLlegada());
                }
                //Fin se pinta los datos del viaje en transito SUBWAY, BUS, HEAVY_RAIL
            } else {
                tipoTransporte.setBackgroundResource(R.drawable.direction);
                if (detalleViaje != null) {
                    detalleViaje.setVisibility(View.GONE);
                }
            }

        } else if (data.getTravel_mode().equals("WALKING")) {
            linea2.setVisibility(View.GONE);
            if (detalleViaje != null) {
                detalleViaje.setVisibility(View.GONE);
            }
            distance += context.getResources().getString(R.string.caminar);
            tipoTransporte.setBackgroundResource(R.drawable.caminar);
        }
        tiempo.setText(distance + " " + context.getResources().getString(R.string.durante) + " " + data.getDurationText());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_child_row, null);
        }
        //si es el ultimo hijo al valor del ectivo group view indicamos un padding de 20 para que salgan los datos de cada segmento
        if (childPosition == listDataHeader.get(groupPosition).getSubSegments().size() - 1) {
            convertView.setPadding(0, 0, 0, 20);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        // Children are Segment objects too; only their instruction is shown.
        Segment subsegment = (Segment) getChild(groupPosition, childPosition);


        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.instrucciones);

        txtListChild.setText(subsegment.getInstruction());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes child rows non-selectable, so they only display text.
        return false;
    }
}
