/*
 * Shows the first departure times and service frequencies of one route for weekdays, Saturdays and
 * holidays, split into outbound and return directions. newInstance stores the route and agency ids
 * as arguments. onCreate reads them, builds a route filter in the shared select field and calls
 * getData, which queries the schedule provider and keeps the cursor in a field. onCreateView walks
 * that cursor, looks up stop names through a second provider query and fills the views. onDestroy
 * closes the cursor. The stop lookups overwrite select, so after the first view is built the field
 * no longer holds the route filter.
 */
package com.telrotec.attgmugi.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.activities.BrowserActivity;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.utils.Utils;

/**
 * Meant to be built through newInstance; without arguments, select stays null and getData queries
 * the schedule provider with no selection at all.
 */
public class HorariosLineasFragment extends Fragment {
    private static final String TAG = HorariosLineasFragment.class.getSimpleName();
    /**
     * Keys for the two id strings in the fragment arguments bundle, written by newInstance and
     * read back in onCreate.
     */
    private static final String LINEA_ID = "lineaId";
    private static final String AGENCY_ID = "agency_id";
    private String mLineaId;
    private String mAgencyId;
    private Cursor cursor;
    /**
     * Holds the route filter for getData first, then is reused as scratch for every stop-name
     * query in onCreateView.
     */
    private String select = null;
    /**
     * Reset to false for each cursor row and set to true only in the branch where a weekday stop
     * exists.
     */
    private boolean sabadoDistFestivo; // utilizado para indicar que los sabados y los festivos el primero es en distinta parada

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments come back through getArguments.
     */
    public HorariosLineasFragment() { }

    /**
     * Packs both ids into the arguments bundle so they survive re-creation, unlike constructor
     * parameters.
     */
    public static HorariosLineasFragment newInstance(String lineaId, String agencyId) {
        HorariosLineasFragment fragment = new HorariosLineasFragment();
        Bundle args = new Bundle();
        args.putString(LINEA_ID, lineaId);
        args.putString(AGENCY_ID, agencyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLineaId = getArguments().getString(LINEA_ID);
            mAgencyId = getArguments().getString(AGENCY_ID);
            Log.i(TAG, "linea " + mLineaId + " agency " + mAgencyId);
            // Quotes both ids into the selection text, e.g. lineaId "7" and agencyId "5" give
            // "(route_id = '7') AND (agency_id = '5') ".
            select = "(route_id = '" + mLineaId + "') AND ("
                    + "agency_id = '" + mAgencyId + "') ";
        }

        // obtener los datos y rellenar el cursor
        getData();
    }

    /**
     * Inflates the layout, optionally shows the operator link buttons, then copies each schedule
     * row from the cursor into the outbound or return views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_horarios_lineas, container, false);

        // Outbound views: first bus per day type, frequency per day type, the main stop name and
        // two extra lines for stops that differ on Saturdays or holidays.
        TextView primerBusLaborales_ida = rootView.findViewById(R.id.primero_laboral);
        TextView primerBusSabado_ida = rootView.findViewById(R.id.primero_sabado);
        TextView primerBusFestivo_ida = rootView.findViewById(R.id.primero_festivo);
        TextView busLaborales_ida = rootView.findViewById(R.id.frecuencia_laboral);
        TextView busSabados_ida = rootView.findViewById(R.id.frecuencia_sabado);
        TextView busFestivos_ida = rootView.findViewById(R.id.frecuencia_festivo);
        TextView busIda = rootView.findViewById(R.id.bus_ida);
        TextView busIdaExtra1 = rootView.findViewById(R.id.bus_ida_extra1);
        TextView busIdaExtra2 = rootView.findViewById(R.id.bus_ida_extra2);

        // Return views, laid out the same way as the outbound set and filled by the else branch
        // below.
        TextView primerBusLaborales_vuelta = rootView.findViewById(R.id.primero_laboral_vuelta);
        TextView primerBusSabado_vuelta = rootView.findViewById(R.id.primero_sabado_vuelta);
        TextView primerBusFestivo_vuelta = rootView.findViewById(R.id.primero_festivo_vuelta);
        TextView busLaborales_vuelta = rootView.findViewById(R.id.frecuencia_laboral_vuelta);
        TextView busSabados_vuelta = rootView.findViewById(R.id.frecuencia_sabado_vuelta);
        TextView busFestivos_vuelta = rootView.findViewById(R.id.frecuencia_festivo_vuelta);
        TextView busVuelta = rootView.findViewById(R.id.bus_vuelta);
        TextView busVueltaExtra1 = rootView.findViewById(R.id.bus_vuelta_extra1);
        TextView busVueltaExtra2 = rootView.findViewById(R.id.bus_vuelta_extra2);

        // The link buttons are made visible only when the agency id is not "100" and a network is
        // available; otherwise they keep whatever visibility the layout gives them.
        if (!mAgencyId.equals("100") && Utils.Operations.isNetworkAvailable(getContext())) {
            String urlOperador;
            String urlLurraldebus = "http://www.lurraldebus.eus/";
            // Maps the agency id to the address the operator button opens; any id not listed falls
            // to default, which is the same address as urlLurraldebus.
            switch (mAgencyId) {
                case "5":   // La Guipuzcoana
                    urlOperador = "http://www.laguipuzcoana.net/";
                    break;
                case "4":   // Garayar
                    urlOperador = "http://www.autobusesgarayar.es/";
                    break;
                case "2":   // Areizaga
                    urlOperador = "http://www.autobusesareizaga.com/";
                    break;
                case "1":
                    urlOperador = "http://www.tsst.info/";
                    break;
                case "13":   // AUIF
                    urlOperador = "http://www.auif.es/";
                    break;
                case "10":   // PESA
                    urlOperador = "http://www.pesa.net/";
                    break;
                case "30":   // ZARAUZKO HIRIBUSA
                    urlOperador = "http://www.zarauzkohiribusa.org/2.html";
                    break;
                case "11":   // El operador "Lurraldebus"
                    urlOperador = "http://www.euskotren.eus/es/Autobus/Lurraldebus";
                    break;
                case "18":   // Iparbus
                    urlOperador = "http://www.iparbus.com/";
                    break;
                case "20":   // Leintz
                    urlOperador = "http://www.leintz.com";
                    break;
                case "21":   // Euskotren
                    urlOperador = "http://www.euskotren.eus/";
                    break;
                case "32":   // Tolosaldeabus
                    urlOperador = "http://www.tolosaldeabus.net";
                    break;
                case "33":
                    urlOperador = "http://www.goierrialdea.eus/";
                    break;
                case "26": // Ekialdebus
                    urlOperador = "http://www.ekialdebus.eus/";
                    break;
                default:    // Por defecto y cuando no es ninguno de los anteriores
                    urlOperador = "http://www.lurraldebus.eus/";
                    break;
            }
            Log.i(TAG, "operador para url " + mAgencyId + " " + urlOperador);

            rootView.findViewById(R.id.text_opreador).setVisibility(View.VISIBLE);   // texto
            Button botonOperador = rootView.findViewById(R.id.link_opreador);           // botón
            botonOperador.setVisibility(View.VISIBLE);
            // The listener reads this copy when clicked and passes it to BrowserActivity under the
            // "URL" extra.
            final String fUrlOperador = urlOperador;
            botonOperador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), BrowserActivity.class);
                    i.putExtra("URL", fUrlOperador);
                    startActivity(i);
                }
            });
            // Se muestra siempre el de Lurraldebus
            Button botonLurraldebus = rootView.findViewById(R.id.link_lurraldebus);
            botonLurraldebus.setVisibility(View.VISIBLE);
            // The second button always opens urlLurraldebus, whatever the agency id, once the
            // condition above holds.
            botonLurraldebus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), BrowserActivity.class);
                    i.putExtra("URL", urlLurraldebus);
                    startActivity(i);
                }
            });
        }
        // The cursor from onCreate stays open until onDestroy, so a view recreated on this same
        // instance, for example after going back to this fragment, reads it again.
        if (cursor != null) {                       // Si hay datos
            Log.i(TAG, "dentro del cursor");
            // An empty result makes moveToFirst false, so no view text is set and the layout
            // defaults stay.
            if (cursor.moveToFirst()) {                  // hay datos
                String paradaLaboral, paradaSabado, paradaFestivo;          // parada de cada uno de los horarios
                String rel_laboral, rel_sabado, rel_festivo;                // rel_puerta de las paradas
                // Each row describes one direction, told apart by the ida column; if two rows have
                // the same direction, the later one overwrites the texts of the earlier.
                do {
                    sabadoDistFestivo = false;
                    rel_laboral = cursor.getString(cursor.getColumnIndexOrThrow( "stop_rel_laboral"));
                    rel_sabado = cursor.getString(cursor.getColumnIndexOrThrow("stop_rel_sabado"));
                    rel_festivo = cursor.getString(cursor.getColumnIndexOrThrow("stop_rel_festivo"));
                    String[] projectionParada = {"stop_name"};
                    Cursor c = null;
                    // Names start empty; a lookup that is skipped or finds no row leaves an empty
                    // string, which the display code reads as "no separate stop".
                    paradaLaboral = "";
                    paradaSabado = "";
                    paradaFestivo = "";
                    // Comprueba los stop_rel y consulta el nombre de esas para mostrar su nombre
                    if (!rel_laboral.equals("")) {                      // hay parada
                        select = "(stop_rel = '" + rel_laboral + "')";
                        c = getActivity().getContentResolver().query(
                                MugiContentProvider.CONTENT_URI_PARADAS,
                                projectionParada, select, null, null);
                        if ((c != null) && c.moveToFirst()) {
                            paradaLaboral = c.getString(c.getColumnIndexOrThrow("stop_name"));
                        }

                        // When Saturday uses the weekday stop, paradaSabado stays empty, so no
                        // Saturday line is shown below.
                        if (!rel_laboral.equals(rel_sabado)) {          // laborables sabados distintos
                            if (c != null) c.close();
                            select = "(stop_rel = '" + rel_sabado + "')";
                            c = getActivity().getContentResolver().query(
                                    MugiContentProvider.CONTENT_URI_PARADAS,
                                    projectionParada, select, null, null);
                            if ((c != null) && c.moveToFirst()) {
                                paradaSabado = c.getString(c.getColumnIndexOrThrow("stop_name"));
                            }
                        }
                        // The holiday stop is queried only if it matches neither the weekday nor
                        // the Saturday stop; a match with either leaves paradaFestivo empty.
                        if (!rel_laboral.equals(rel_festivo) && !rel_sabado.equals(rel_festivo)) {// laboral, sabado y festivo distintos
                            if (c != null) c.close();
                            select = "(stop_rel = '" + rel_festivo + "')";
                            c = getActivity().getContentResolver().query(
                                    MugiContentProvider.CONTENT_URI_PARADAS,
                                    projectionParada, select, null, null);
                            if ((c != null) && c.moveToFirst()) {
                                paradaFestivo = c.getString(c.getColumnIndexOrThrow("stop_name"));
                            }
                        }
                        // Example: weekday "A", Saturday "B", holiday "B" leaves the flag false
                        // and paradaFestivo empty, so the Saturday line below also names holidays.
                        if (!rel_sabado.equals(rel_festivo)) {          // sabados y dias festivos distintos
                            sabadoDistFestivo = true;
                        }
                        // Sin primero laboral hay primero sabado, consultar la parada del sabado y la de festivos si es distinta
                    } else if (!rel_sabado.equals("")) {
                        // With no weekday stop, the Saturday stop becomes the main one and the
                        // flag is never set, so it stays false for this row.
                        select = "(stop_rel = '" + rel_sabado + "')";
                        c = getActivity().getContentResolver().query(
                                MugiContentProvider.CONTENT_URI_PARADAS,
                                projectionParada, select, null, null);
                        if ((c != null) && c.moveToFirst()) {
                            paradaSabado = c.getString(c.getColumnIndexOrThrow("stop_name"));
                        }
                        // Same rule as above: the holiday name is fetched only when its stop
                        // differs from the Saturday one.
                        if (!rel_sabado.equals(rel_festivo)) {          // sabados y festivos distintos
                            if (c != null) c.close();
                            select = "(stop_rel = '" + rel_festivo + "')";
                            c = getActivity().getContentResolver().query(
                                    MugiContentProvider.CONTENT_URI_PARADAS,
                                    projectionParada, select, null, null);
                            if ((c != null) && c.moveToFirst()) {
                                paradaFestivo = c.getString(c.getColumnIndexOrThrow("stop_name"));
                            }
                        }
                    // Sin primero laboral y sabado hay primero festivo, consultar solo el nombre de esa parada
                    } else if (!rel_festivo.equals("")) {
                        select = "(stop_rel = '" + rel_festivo + "')";
                        c = getActivity().getContentResolver().query(
                                MugiContentProvider.CONTENT_URI_PARADAS,
                                projectionParada, select, null, null);
                        if ((c != null) && c.moveToFirst()) {
                            paradaFestivo = c.getString(c.getColumnIndexOrThrow("stop_name"));
                        }
                    }
                    // Each query in a branch closes the one before it; the last one is closed here.
                    if (c != null) {
                        c.close();
                    }

                    // guardar en variables los horarios de los buses
                    // Primer bus
                    String primerLaboral = "";
                    // A "-" value means no first bus for that day type and leaves the text empty;
                    // any other value is cut to its first five characters, e.g. "06:30:00" becomes
                    // "06:30".
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("primero_laboral")).equals("-")) {
                        primerLaboral = cursor.getString(cursor.getColumnIndexOrThrow("primero_laboral")).substring(0, 5);
                    }

                    String primerSabado = "";
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("primero_sabado")).equals("-")) {
                        primerSabado = cursor.getString(cursor.getColumnIndexOrThrow("primero_sabado")).substring(0, 5);
                    }

                    String primerFestivo = "";
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("primero_festivo")).equals("-")) {
                        primerFestivo = cursor.getString(cursor.getColumnIndexOrThrow("primero_festivo")).substring(0, 5);
                    }

                    // Bus por frecuencia
                    String frecuenciaLaboral = "";
                    // Frequencies are shown with a trailing apostrophe, e.g. "15" becomes "15'";
                    // "-" again gives an empty text.
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("frecuencia_laboral")).equals("-")) {
                        frecuenciaLaboral = cursor.getString(cursor.getColumnIndexOrThrow("frecuencia_laboral")) + "'";
                    }

                    String frecuenciaSabado = "";
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("frecuencia_sabado")).equals("-")) {
                        frecuenciaSabado = cursor.getString(cursor.getColumnIndexOrThrow("frecuencia_sabado")) + "'";
                    }

                    String frecuenciaFestivo = "";
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("frecuencia_festivo")).equals("-")) {
                        frecuenciaFestivo = cursor.getString(cursor.getColumnIndexOrThrow("frecuencia_festivo")) + "'";
                    }

                    // Bus de ida o de vuelta, en el cursor aparece con un 0 para la ida
                    if (cursor.getString(cursor.getColumnIndexOrThrow("ida")).equals("0")) {
                        Log.i(TAG, "Bus de Ida, stop_rel " + cursor.getString(cursor.getColumnIndexOrThrow("stop_rel_laboral")));
                        // The main stop is the first non-empty stop in weekday, Saturday, holiday
                        // order; the extra lines name only the stops that differ from it.
                        if (!rel_laboral.equals("")) {                  // ida con laborables
                            busIda.setText(paradaLaboral);
                            if (!paradaSabado.equals("")) {             // tambien hay sabados
                                String busIdaSabados = getResources().getString(R.string.sabados);
                                // Example: weekday "A", Saturday "B", holiday "B" gives
                                // paradaFestivo empty and the flag false, so the Saturday text is
                                // joined with the holidays text by " y " and covers both days on
                                // one line.
                                if (paradaFestivo.equals("") && !sabadoDistFestivo) {         // festivos en la misma parada que los sabados
                                    busIdaSabados += " y " + getResources().getString(R.string.festivos);
                                }
                                busIdaExtra1.setText("* " + busIdaSabados + " " + paradaSabado);
                                busIdaExtra1.setVisibility(View.VISIBLE);

                                // Only reached with a distinct Saturday stop, so the holiday line
                                // goes to the second extra view.
                                if (!paradaFestivo.equals("")) {        // festivos en otra parada
                                    String busIdaFestivos = getResources().getString(R.string.festivos);
                                    busIdaExtra2.setText("*" + busIdaFestivos + " " + paradaFestivo);
                                    busIdaExtra2.setVisibility(View.VISIBLE);
                                }


                            } else if (!paradaFestivo.equals("")) { // festivos en distinta parada
                                String busIdaFestivos = getResources().getString(R.string.festivos);
                                busIdaExtra1.setText("*" + busIdaFestivos + " " + paradaFestivo);
                                busIdaExtra1.setVisibility(View.VISIBLE);
                            }
                        } else if (!rel_sabado.equals("")) {        // ida con sabados
                            busIda.setText(paradaSabado);
                             if (!paradaFestivo.equals("")) {       // tambien hay festivos
                                String busIdaFestivos = getResources().getString(R.string.festivos);
                                 busIdaExtra1.setText("*" + busIdaFestivos + " " + paradaFestivo);
                                 busIdaExtra1.setVisibility(View.VISIBLE);
                            }
                        } else if (!rel_festivo.equals("")) {       // ida solo con festivos
                            busIda.setText(paradaFestivo);
                        }
                        // Times and frequencies are written whichever stop branch ran, including
                        // when all three stop ids are empty.
                        primerBusLaborales_ida.setText(primerLaboral);
                        primerBusSabado_ida.setText(primerSabado);
                        primerBusFestivo_ida.setText(primerFestivo);
                        busLaborales_ida.setText(frecuenciaLaboral);
                        busSabados_ida.setText(frecuenciaSabado);
                        busFestivos_ida.setText(frecuenciaFestivo);
                    } else {
                        Log.i(TAG, "Bus de vuelta, stop_rel " + cursor.getString(cursor.getColumnIndexOrThrow("stop_rel_laboral")));
                        // Mirrors the outbound logic, writing into the return set of views.
                        if (!rel_laboral.equals("")) {                  // vuelta con laborables
                            busVuelta.setText(paradaLaboral);
                            if (!paradaSabado.equals("")) {             // tambien hay sabados
                                String busVueltaSabados = getResources().getString(R.string.sabados);
                                // Same rule as outbound: Saturdays and holidays share one line
                                // when the holiday stop is neither separate nor flagged as
                                // different.
                                if (paradaFestivo.equals("") && !sabadoDistFestivo) {         // festivos en la misma parada que los sabados
                                    busVueltaSabados += " y " + getResources().getString(R.string.festivos);
                                }
                                busVueltaExtra1.setText("*" + busVueltaSabados + " " + paradaSabado);
                                busVueltaExtra1.setVisibility(View.VISIBLE);

                                if (!paradaFestivo.equals("")) {        // festivos en otra parada
                                    String busVueltaFestivos = getResources().getString(R.string.festivos);
                                    busVueltaExtra2.setText("*" + busVueltaFestivos + " " + paradaFestivo);
                                    busVueltaExtra2.setVisibility(View.VISIBLE);
                                }
                            } else if (!paradaFestivo.equals("")) { // festivos en distinta parada
                                String busVueltaFestivos = getResources().getString(R.string.festivos);
                                busVueltaExtra1.setText("*" + busVueltaFestivos + " " + paradaFestivo);
                                busVueltaExtra1.setVisibility(View.VISIBLE);
                            }
                        } else if (!rel_sabado.equals("")) {        // vuelta con sabados
                            busVuelta.setText(paradaSabado);
                            if (!paradaFestivo.equals("")) {        // tambien hay festivos
                                String busVueltaFestivos = getResources().getString(R.string.festivos);
                                busVueltaExtra1.setText("*" + busVueltaFestivos + " " + paradaFestivo);
                                busVueltaExtra1.setVisibility(View.VISIBLE);
                            }
                        } else if (!rel_festivo.equals("")) {       // vuelta solo con festivos
                            busVuelta.setText(paradaFestivo);
                        }
                        // As for outbound, these are set for every return row regardless of which
                        // stop branch matched.
                        primerBusLaborales_vuelta.setText(primerLaboral);
                        primerBusSabado_vuelta.setText(primerSabado);
                        primerBusFestivo_vuelta.setText(primerFestivo);
                        busLaborales_vuelta.setText(frecuenciaLaboral);
                        busSabados_vuelta.setText(frecuenciaSabado);
                        busFestivos_vuelta.setText(frecuenciaFestivo);
                    }

                } while (cursor.moveToNext());               // recorrer el cursor
            }
        }
        // Returned whether or not the cursor held rows; only the views touched above differ from
        // the layout.
        return rootView;
    }

    /**
     * Closing happens here rather than in onDestroyView because the same cursor is read again each
     * time the view is rebuilt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    // obtener el cursor para rellenar los datos
    private void getData() {
        // Every column listed here is read by name through getColumnIndexOrThrow in onCreateView;
        // dropping one makes that call throw IllegalArgumentException.
        String[] projection = {
                "primero_laboral", "primero_sabado",
                "primero_festivo", "frecuencia_laboral",
                "frecuencia_sabado", "frecuencia_festivo",
                "ida", "stop_rel_laboral",
                "stop_rel_sabado", "stop_rel_festivo"
        };
        // Depends on onCreate having set select first and on the fragment being attached for
        // getActivity; the result may be null, which onCreateView checks before reading.
        cursor = getActivity().getContentResolver().query(
                MugiContentProvider.CONTENT_URI_HORARIOS_LINEAS, projection,
                select, null, null);
    }
}
