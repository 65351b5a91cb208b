/*
 * Lists transit lines from the content provider, narrowed by the type given to newInstance, a
 * day/night toggle and a search box. onCreate builds a WHERE clause from a base part (transport
 * type or "1"), a night filter and a favourites filter, then starts loader 0. Each toggle tap or
 * text change rebuilds select from the current pieces and restarts that loader, whose cursor is
 * swapped into the list adapter. A tap on a row hands the row's id, route id, "short - long"
 * description and agency to the host activity, which must implement OnFragmentInteractionListener.
 * Two counters track keystrokes so the keyboard is hidden only after typing has paused for 1.5
 * seconds.
 */
package com.telrotec.attgmugi.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.LineasFragmentCursorAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.database.LineasTabla;

//Fragmento que muestra las lineas disponibles en funcion del tipo de linea que le facilitan


public class LineasFragment extends ListFragment implements LoaderManager
        .LoaderCallbacks<Cursor> {


    /**
     * Day and night toggle pieces that changeButtonUI restyles.
     */
    private RelativeLayout nocturnoL;
    private RelativeLayout diurnoL;

    private ImageView iconoNocturno;
    private ImageView iconoDiurno;
    private TextView textoNocturno;
    private TextView textoDiurno;
    private OnFragmentInteractionListener mListener;


    private static final String TIPO_LINEA = "tipo_linea";
    private String mtipoLinea;

    /**
     * The handlers always build select as selectbase + filtroNocturno + filtroSearch +
     * filtroFavoritos; each filter begins with "AND" and ends with a space, so any concatenation
     * stays a valid clause.
     */
    private String selectbase;
    private String select;
    private String filtroNocturno;
    private String filtroFavoritos = null;

    private String filtroSearch;
    private LineasFragmentCursorAdapter adapter;

    private EditText searchText;

    /**
     * Tracks which toggle is shown; saved in onSaveInstanceState and reapplied in
     * onActivityCreated.
     */
    private boolean diurno=true;
    /**
     * Lines joined with favourites for the "favoritos" type, the plain lines table otherwise.
     */
    private Uri uri;

    /**
     * contadorPulsado counts text changes and contadorFin counts delayed callbacks that have run;
     * they are equal only in the callback of the last keystroke.
     */
    private int contadorPulsado;
    private int contadorFin;

    private static final String TAG = LineasFragment.class.getSimpleName();

    public LineasFragment() {

    }

    public static LineasFragment newInstance(String tipo_linea) {
        LineasFragment fragment = new LineasFragment();
        Bundle args = new Bundle();
        args.putString(TIPO_LINEA, tipo_linea);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            // A null type lists every type, as "ambos" does.
            mtipoLinea = getArguments().getString(TIPO_LINEA, "ambos");

        }
        // Without arguments, select, uri and the filters stay null, and the loader then queries a
        // null URI.
        if (mtipoLinea != null) {


            // For example, "bus" gives "(transporte = 'bus') ", while "favoritos" or "ambos" give
            // "1 ", which matches every row.
            if (mtipoLinea.equals("bus") || mtipoLinea.equals("tren")) {
                selectbase = "(transporte = '" + mtipoLinea + "') ";
            } else {
                selectbase = "1 ";
            }

            if (mtipoLinea.equals("favoritos")) {
                uri = MugiContentProvider.CONTENT_URI_LINEAS_JOIN_FAVORITOS;
                filtroFavoritos = "AND (tipo_favoritos = '1') ";

            } else {
                uri = MugiContentProvider.CONTENT_URI_LINEAS;
                filtroFavoritos = "";
            }

            // The list starts in day mode, matching diurno's initial true.
            filtroNocturno = "AND (nocturno = 'false') ";
            // For "tren" this gives "(transporte = 'tren') AND (nocturno = 'false') "; the search
            // filter is left out while it is empty.
            select = selectbase + filtroNocturno + filtroFavoritos;

            filtroSearch = "";


        }

        contadorFin = 0;
        contadorPulsado = 0;
        // Loader and adapter are set up here, before the view is created.
        fillData();



    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lineas, container, false);

        searchText = view.findViewById(R.id.search_text);

        nocturnoL = view.findViewById(R.id.nocturno);
        diurnoL = view.findViewById(R.id.diurno);

        iconoDiurno = view.findViewById(R.id.icono_diurno);
        iconoNocturno = view.findViewById(R.id.icono_nocturno);
        textoDiurno = view.findViewById(R.id.texto_diurno);
        textoNocturno = view.findViewById(R.id.texto_nocturno);


        nocturnoL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The night filter replaces the day filter while search and favourites are kept;
                // restartLoader drops the old query so the new select takes effect.
                filtroNocturno = "AND (nocturno = 'true') ";

                select = selectbase + filtroNocturno + filtroSearch + filtroFavoritos;
                getLoaderManager().restartLoader(0, null, LineasFragment.this);

                changeButtonUI(false);

            }
        });
        diurnoL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                filtroNocturno = "AND (nocturno = 'false') ";

                select = selectbase + filtroNocturno + filtroSearch + filtroFavoritos;
                getLoaderManager().restartLoader(0, null, LineasFragment.this);

                changeButtonUI(true);

            }
        });


        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // Typing o'k gives "AND ((route_short_name LIKE '%o''k%') OR (route_long_name LIKE
                // '%o''k%')) "; emptied text gives LIKE '%%', which matches any non-null name.
                if (cs != null) {
                    // Escapa las comillas simples para el literal SQL
                    String busqueda = cs.toString().replace("'", "''");
                    filtroSearch = "AND ((route_short_name LIKE '%" + busqueda + "%')" +
                            " OR (route_long_name LIKE '%" + busqueda + "%')" + ") ";

                } else {
                    Log.i(TAG, "searchVacio");
                    filtroSearch = "";
                }

                select = selectbase + filtroNocturno + filtroSearch + filtroFavoritos;
                getLoaderManager().restartLoader(0, null, LineasFragment.this);
                contadorPulsado++;

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Each keystroke starts its own sleeping thread, which then hands the counters and
                // the keyboard back to the main thread.
                Thread t = new Thread() {

                    public void run() {
                        try {
                            // The 1500 ms wait happens off the main thread, and the counter and
                            // keyboard work is posted back because views must be touched on the
                            // main thread.
                            sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {

                            searchText.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Three quick keystrokes raise contadorPulsado to 3; the
                                    // callbacks bring contadorFin to 1, 2 and 3, and only the
                                    // third, 1.5 s after the last key, sees them equal.
                                    contadorFin++;

                                    // The screen may have been left during the delay.
                                    if (contadorPulsado == contadorFin && getActivity() != null) {

                                        ocultarTeclado();
                                    }
                                }
                            });
                        }
                    }

                };

                t.start();

            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a row tap after detaching does nothing.
        mListener = null;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        if (null != mListener) {

            // The row is read from the adapter's cursor, moved to the tapped position.
            SimpleCursorAdapter simpleAdapter = (SimpleCursorAdapter) l.getAdapter();
            Cursor cursor = simpleAdapter.getCursor();

            cursor.moveToPosition(position);

            // For example, short name "A1" and long name "Centro" give "A1 - Centro".
            String desc = cursor.getString(cursor.getColumnIndex(
                    "route_short_name")) + " - " + cursor.getString(cursor.getColumnIndex
                    ("route_long_name"));

            mListener.onFragmentInteraction(cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("route_id")), desc,
                    cursor.getString(cursor.getColumnIndexOrThrow("agency_id")));


        }
    }


    private void fillData() {

        String[] from = {"route_long_name", "route_short_name",
                "route_id", "transporte", "nocturno"};

        int[] to = {R.id.nombre_linea};

        // initLoader reuses loader 0 if it exists, otherwise it calls onCreateLoader; the adapter
        // starts with no cursor until onLoadFinished swaps one in.
        getLoaderManager().initLoader(0, null, this);
        adapter = new LineasFragmentCursorAdapter(getActivity(), R.layout.lineas_row, null, from, to, 0);
        setListAdapter(adapter);


    }


    // creates a new loader after the initLoader () call
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] projection;
        // route_id and agency_id are included because onListItemClick passes them on; rows come
        // sorted by short name.
        projection = new String[]{LineasTabla.addPrefix(
                "_id"), "route_long_name", "route_short_name",
                "route_id", "transporte", "nocturno",
                "favorito", "agency_id"};

        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                uri, projection, select, null, "route_short_name ASC");
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // An empty result still replaces the list, so the toast comes with an empty list.
        if (!data.moveToFirst()) {
            Toast.makeText(getContext(), R.string.no_lineas, Toast.LENGTH_SHORT).show();
        }
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // data is not available anymore, delete reference
        adapter.swapCursor(null);
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String _id, String linea, String desc, String agencia);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // The pieces are saved rather than select itself; after restoration they feed the next
        // rebuild of select in a handler.
        savedInstanceState.putString("mtipoLinea", mtipoLinea);
        savedInstanceState.putString("selectbase", selectbase);
        savedInstanceState.putString("filtroNocturno", filtroNocturno);
        savedInstanceState.putString("filtroSearch", filtroSearch);
        savedInstanceState.putString("filtroFavoritos", filtroFavoritos);
        savedInstanceState.putBoolean("diurno", diurno);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null){
            mtipoLinea = savedInstanceState.getString("mtipoLinea");
            selectbase = savedInstanceState.getString("selectbase");
            filtroNocturno = savedInstanceState.getString("filtroNocturno");
            filtroSearch = savedInstanceState.getString("filtroSearch");
            filtroFavoritos = savedInstanceState.getString("filtroFavoritos");
            diurno= savedInstanceState.getBoolean("diurno");

            // Restyles the toggle to the restored mode.
            changeButtonUI(diurno);
        }

    }

    /**
     * The active side gets a blue background, white icon and white text, the other side the
     * reverse, and diurno records the choice.
     */
    private void changeButtonUI(boolean _diurno){

        if(_diurno){
            diurnoL.setBackgroundResource(R.drawable.custom_button_azul);
            nocturnoL.setBackgroundResource(R.drawable.custom_button_blanco);

            iconoDiurno.setImageResource(R.drawable.dia_blanco);
            iconoNocturno.setImageResource(R.drawable.noche_azul);

            textoDiurno.setTextColor(getResources().getColor(R.color.icons));
            textoNocturno.setTextColor(getResources().getColor(R.color.material_primary_dark_blue));
            diurno = true;
        }

        else{
            diurnoL.setBackgroundResource(R.drawable.custom_button_blanco);
            nocturnoL.setBackgroundResource(R.drawable.custom_button_azul);

            iconoDiurno.setImageResource(R.drawable.dia_azul);
            iconoNocturno.setImageResource(R.drawable.noche_blanco);

            textoDiurno.setTextColor(getResources().getColor(R.color.material_primary_dark_blue));
            textoNocturno.setTextColor(getResources().getColor(R.color.icons));
            diurno = false;
        }

    }

    private void ocultarTeclado(){

        // A focused view is needed for its window token; without one, the keyboard and the
        // counters are left as they are.
        View view = getActivity().getCurrentFocus();

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // The counters restart so the next burst of typing is counted from zero.
            contadorFin = 0;
            contadorPulsado = 0;

        }
    }

    /**
     * These return views from the current layout, and null before onCreateView has run.
     */
    public View getDiurno(){
        return diurnoL;
    }

    public View getNocturno(){
        return nocturnoL;
    }

    public View getSearch(){
        return searchText;
    }

    public View getItemList(){

        // Returns the first visible row view, or null when the list shows no rows.
        return getListView().getChildAt(0);
    }

    @Override
    public void onStart() {
        super.onStart();



    }
}
