/*
 * Shows the timetable of one line at one stop, split into weekday, Saturday and holiday lists.
 * onCreate builds a selection from the route, agency and stop ids passed through newInstance and
 * queries the timetable content provider once. onCreateView reads the first row of that cursor,
 * splits each of its three pipe-separated columns into time strings and fills a grid with the
 * weekday list. Three buttons act as a toggle group: a tap on an inactive one activates it,
 * deactivates the other two and swaps the grid's adapter, while a tap on the active one does
 * nothing. When the line id is not "0", the view also looks up and shows the line's long name.
 */
package com.telrotec.attgmugi.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class HorariosParadaLineaFragment extends Fragment {


    /**
     * Bundle keys under which newInstance stores the ids that onCreate reads back.
     */
    private static final String LINEA_ID = "lineaId";
    private static final String PARADA_ID = "paradaId";
    private static final String AGENCY_ID = "agency_id";

    /**
     * Raw weekday column of the row read in onCreateView; onCreate sets it to "" and
     * checkHorariosLaborales tests it for emptiness.
     */
    private String laboralesTemp;

    /**
     * Result of getData: opened in onCreate, read in onCreateView, closed in onDestroy.
     */
    private Cursor cursor;
    private String mLineaId;
    private String mParadaId;
    private String mAgencyId;

    private Button buttonLaborales;
    private Button buttonSabados;
    private Button buttonFestivos;

    /**
     * Times parsed from the cursor row; each stays null until a row is read, which the button
     * handlers check before building an adapter.
     */
    private List<String> laborales;
    private List<String> sabados;
    private List<String> festivos;

    private ArrayAdapter<String> adapter;

    private GridView gridView;

    /**
     * WHERE clause matching route, agency and stop; it stays null without arguments, so the query
     * is then sent with no selection.
     */
    private String select;

    private static final String TAG = HorariosParadaLineaFragment.class.getSimpleName();


    public HorariosParadaLineaFragment() {
        // Required empty public constructor
    }


    /**
     * The ids go into the arguments Bundle so the framework can hand them back when it recreates
     * the fragment.
     */
    public static HorariosParadaLineaFragment newInstance(String paradaId, String lineaId, String agencyId) {
        HorariosParadaLineaFragment fragment = new HorariosParadaLineaFragment();
        Bundle args = new Bundle();
        args.putString(LINEA_ID, lineaId);
        args.putString(AGENCY_ID, agencyId);
        args.putString(PARADA_ID, paradaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        select = null;
        if (getArguments() != null) {
            mLineaId = getArguments().getString(LINEA_ID);
            mAgencyId = getArguments().getString(AGENCY_ID);
            mParadaId = getArguments().getString(PARADA_ID);

            // For example, line "A1", agency "X" and stop "7" give (route_id = 'A1') AND
            // (agency_id = 'X') AND (stop_rel = '7').
            select = "(route_id = '" + mLineaId + "') AND (" +
                    "agency_id = '" + mAgencyId + "') AND (stop_rel" +
                    " = '" + mParadaId + "') ";

        }

        Log.i(TAG, "linea " + mLineaId +  " agency " + mAgencyId + " parada " + mParadaId);

        laboralesTemp = "";
        // The query runs here, before any view exists; the cursor is read in each onCreateView
        // and closed in onDestroy.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_horarios_parada_linea, container, false);

        gridView = view.findViewById(R.id.grid_horarios);

        buttonLaborales = view.findViewById(R.id.laborales);
        buttonSabados = view.findViewById(R.id.sabados);
        buttonFestivos = view.findViewById(R.id.festivos);

        // The weekday list is the one shown first, so its button starts activated and its click
        // handler ignores taps until another list is chosen.
        buttonLaborales.setActivated(true);

        // Needs a line id argument; "0" marks a line whose name is not looked up.
        if (!mLineaId.equals("0")) { // Muestra el nombre de la linea cuando se conoce

            // This local select shadows the timetable field and matches route and agency only.
            String select = "(route_id = '" + this.mLineaId +
                    "') AND (agency_id = '" + this.mAgencyId + "')";

            Cursor cursorLinea = getContext().getContentResolver()
                    .query(MugiContentProvider.CONTENT_URI_LINEAS, new String[]{
                            "route_long_name"}, select, null, null);

            // Without a first row the name container keeps its layout visibility.
            if (cursorLinea != null) {
                if (cursorLinea.moveToFirst()) {


                    RelativeLayout containerLinea = view.findViewById(R.id.container_linea);

                    containerLinea.setVisibility(View.VISIBLE);
                    TextView descLinea = view.findViewById(R.id.texto_linea);
                    // getColumnIndexOrThrow throws if the provider leaves the requested column
                    // out.
                    descLinea.setText(cursorLinea.getString(cursorLinea.getColumnIndexOrThrow
                            ("route_long_name")));
                }
                // Closed at once, since only the name is needed.
                cursorLinea.close();
            }

        }

        buttonLaborales.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The guard keeps a second tap on the active button from rebuilding the adapter.
                if (!buttonLaborales.isActivated()) {
                    buttonLaborales.setActivated(true);
                    buttonSabados.setActivated(false);
                    buttonFestivos.setActivated(false);

                    // laborales is null when no row was read, so a toast is shown and the grid
                    // keeps whatever list it had.
                    if (laborales != null) {
                        adapter = new ArrayAdapter<>(getContext(), android.R.layout
                                .simple_list_item_1, laborales);

                        gridView.setAdapter(adapter);
                    } else {
                        Toast.makeText(getContext(), R.string.no_horarios_lab, Toast
                                .LENGTH_LONG).show();

                    }

                }
            }
        });

        buttonFestivos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!buttonFestivos.isActivated()) {
                    buttonLaborales.setActivated(false);
                    buttonSabados.setActivated(false);
                    buttonFestivos.setActivated(true);

                    if (festivos != null) {

                        adapter = new ArrayAdapter<>(getContext(), android.R.layout
                                .simple_list_item_1, festivos);
                        gridView.setAdapter(adapter);
                    } else {
                        Toast.makeText(getContext(), R.string.no_horarios_fes, Toast
                                .LENGTH_LONG).show();

                    }

                }


            }
        });

        buttonSabados.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!buttonSabados.isActivated()) {
                    buttonLaborales.setActivated(false);
                    buttonSabados.setActivated(true);
                    buttonFestivos.setActivated(false);

                    if (festivos != null) {

                        adapter = new ArrayAdapter<>(getContext(), android.R.layout
                                .simple_list_item_1, sabados);
                        gridView.setAdapter(adapter);
                    } else {
                        Toast.makeText(getContext(), R.string.no_horarios_sab, Toast
                                .LENGTH_LONG).show();
                    }

                }
            }
        });

        // The cursor from onCreate stays open until onDestroy, so a view recreated on this same
        // instance reads it again.
        if (cursor != null) {

            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                laboralesTemp = cursor.getString(cursor
                        .getColumnIndexOrThrow("laborales"));
                String stringSabados = cursor.getString(cursor
                        .getColumnIndexOrThrow("sabados"));
                String stringFestivos = cursor.getString(cursor
                        .getColumnIndexOrThrow("festivos"));

                // For example, "07:30:00|08:15:00" becomes ["07:30", "08:15"] through
                // getListOfString.
                laborales = getListOfString(laboralesTemp);
                sabados = getListOfString(stringSabados);
                festivos = getListOfString(stringFestivos);

                // Weekday times fill the grid first, matching the button activated above.
                adapter = new ArrayAdapter<>(getContext(), android
                        .R.layout.simple_list_item_1, laborales);
                gridView.setAdapter(adapter);

            }

        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider may return no cursor, so there can be nothing to close.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void getData() {

        // Of these columns, only laborales, sabados and festivos are read back.
        String[] projection = {"_id", "stop_rel",
                "route_id", "laborales", "sabados", "festivos"};

        // ContentResolver.query runs on the calling thread, and getActivity needs the fragment
        // attached, which holds during onCreate.
        cursor = getActivity().getContentResolver().query(MugiContentProvider
                .CONTENT_URI_HORARIOS_PARADAS_LINEAS, projection, select, null, null);

    }

    /**
     * StringTokenizer skips empty tokens, so "||" or leading and trailing pipes add nothing; a
     * token longer than five characters keeps its first five ("07:30:00" gives "07:30"), a shorter
     * one is kept whole ("7:30").
     */
    private List<String> getListOfString(String horarios) {

        List<String> list = new ArrayList<String>();
        StringTokenizer token = new StringTokenizer(horarios, "|");

        while (token.hasMoreTokens()) {

            String horario = token.nextToken();
            if (horario.length() > 5)
                list.add(horario.substring(0, 5));
            else
                list.add(horario);

        }

        return list;
    }

    /**
     * It tests the raw column, not the parsed list, so a column holding only pipes counts as
     * having weekday times.
     */
    public boolean checkHorariosLaborales() {

        // False until a row is read, and for a row with no weekday times.
        if (!laboralesTemp.isEmpty())
            return true;
        else
            return false;
    }
}
