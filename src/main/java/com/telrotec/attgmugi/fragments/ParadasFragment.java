/*
 * Lists stops from the content provider in a ListFragment, narrowed by transport type, route and
 * agency, favourites and the text typed in the search box. The filter lives in select as
 * selectbase + filtroSearch + selectLinea + filtroFavoritos. onCreate builds it from the
 * arguments. onTextChanged rebuilds it and restarts loader 0, so onCreateLoader queries again with
 * the new clause. onLoadFinished and onLoaderReset swap cursors into the SimpleCursorAdapter. A
 * tap hands the stop's id, name and stop_rel to the activity, which must implement
 * OnFragmentParadasInteractionListener.
 */
package com.telrotec.attgmugi.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.database.ParadasTabla;

public class ParadasFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private static final String TAG = ParadasFragment.class.getSimpleName();

    /**
     * Search clause, empty until text is typed.
     */
    private String filtroSearch;
    private String filtroFavoritos = null;
    /**
     * WHERE clause read by onCreateLoader; a change takes effect only after the loader is
     * restarted.
     */
    private String select;
    private String selectLinea;
    private String selectbase;
    private String mtipoLinea;
    private String lineaId;
    private String agencyId;
    private SimpleCursorAdapter adapter;
    private OnFragmentParadasInteractionListener mListener;
    /**
     * Provider address queried when no line is given; chosen in onCreate.
     */
    private Uri uri;
    private EditText searchText;

    private static final String TIPO_LINEA = "tipo_linea";
    private static final String LINEA_ID = "linea_id";
    private static final String AGENCY_ID = "agency_id";

    public static ParadasFragment newInstance(String mtipoLinea, String lineaId, String agencyId) {
        ParadasFragment fragment = new ParadasFragment();
        Bundle args = new Bundle();
        args.putString(TIPO_LINEA, mtipoLinea);
        args.putString(LINEA_ID, lineaId);
        args.putString(AGENCY_ID, agencyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A null type lists every type, as "ambos" does, and a null line every line.
            mtipoLinea = getArguments().getString(TIPO_LINEA, "ambos");
            lineaId = getArguments().getString(LINEA_ID, "");
            agencyId = getArguments().getString(AGENCY_ID);
        }

        if(mtipoLinea != null) {

            // Any type other than bus or tren, including the "ambos" default and "favoritos",
            // gives selectbase "1 ", a condition true for every row, so the AND clauses appended
            // later still form valid SQL.
            if (mtipoLinea.equals("bus") || mtipoLinea.equals("tren"))
                selectbase  = "(tipotransporte = '" + mtipoLinea + "') ";
            else
                selectbase = "1 ";

            filtroSearch = "";

            // Favourites query the stops-favourites join and keep only rows whose tipo_favoritos
            // is '0'.
            if (mtipoLinea.equals("favoritos")) {
                uri = MugiContentProvider.CONTENT_URI_PARADAS_JOIN_FAVORITOS;
                filtroFavoritos = "AND (tipo_favoritos = '0') ";
            } else {
                uri = MugiContentProvider.CONTENT_URI_PARADAS;
                filtroFavoritos = "";
            }

        } else {
            selectbase = "";
            filtroSearch = "";
        }

        if(lineaId != null){
            if(!lineaId.isEmpty())
                selectLinea = " AND (route_id = '" + lineaId + "') AND (agency_id = '" + agencyId + "')";
            else
                selectLinea = "";
        }

        // For type "bus" with no line this yields "(tipotransporte = 'bus') "; for "favoritos" it
        // yields "1 AND (tipo_favoritos = '0') ".
        select =  selectbase + filtroSearch + selectLinea + filtroFavoritos;

        // Starts the loader, which reads select, so select must be complete before this call.
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paradas, container, false);

        searchText = view.findViewById(R.id.search_text);

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s != null) {
                    // Escape quotes so the typed text stays inside the SQL literal
                    String texto = s.toString().replace("'", "''");
                    // Example: typing O'Neil gives stop_name LIKE '%O''Neil%' and the same pattern
                    // for stop_desc.
                    filtroSearch = "AND ((stop_name LIKE '%" + texto + "%') OR (stop_desc LIKE '%" + texto +"%')) ";
                } else {
                    Log.i(TAG, "searchVacio");
                    filtroSearch = "";
                }
                select =  selectbase + filtroSearch + selectLinea + filtroFavoritos;
                // restartLoader drops the old query and calls onCreateLoader again, which picks up
                // the rebuilt select.
                getLoaderManager().restartLoader(0, null, ParadasFragment.this);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity lacking the interface fails here at attach time, and the rethrown cast
            // error names that activity.
            mListener = (OnFragmentParadasInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void fillData() {

        // Fields from the database (projection)
        // Must include the _id column for the adapter to work
        String[] from = new String[] { "stop_name", "_id", "stop_desc", "stop_lat",
                "stop_lon", "stop_rel" };

        // Fields on the UI to which we map
        int[] to = new int[] { R.id.nombre_parada };

        getLoaderManager().initLoader(0, null, this);
        // The adapter starts with a null cursor, and rows appear once onLoadFinished swaps in the
        // loaded one; only stop_name is shown, because from[i] binds to to[i] and to names a
        // single view.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.paradas_row_base, null,
                from, to, 0);
        setListAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] projection;
        Log.i(TAG, "select Paradas " + select);

        // With a line given, stops come from the routes-stops join and are ordered by name alone;
        // otherwise the uri chosen in onCreate is queried with favourites first, then by name.
        if(lineaId != null && !lineaId.isEmpty()){

            projection = new String[]{ParadasTabla.addPrefix("_id"), "stop_name", "stop_desc",
                    "stop_lat", "stop_lon", "favorito",
                    ParadasTabla.addPrefix("stop_rel")};

            return new CursorLoader(getActivity(), MugiContentProvider.CONTENT_URI_RUTAS_JOIN_PARADAS, projection, select, null, "stop_name ASC");
        } else {

            Log.i(TAG, "select Paradas " + select + " uri " + uri + " consta " + MugiContentProvider.CONTENT_URI_PARADAS);
            projection = new String[]{"stop_name", ParadasTabla.addPrefix("_id"), "stop_desc",
                    "stop_lat", "stop_lon", "stop_rel"};

            return new CursorLoader(getActivity(), uri, projection, select, null, "favorito DESC, stop_name ASC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // moveToFirst is false only for an empty cursor; that cursor still goes to the adapter, so
        // the list clears.
        if (!data.moveToFirst())
            Toast.makeText(getContext(), R.string.no_paradas, Toast.LENGTH_SHORT).show();
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

        // The adapter must let go of the cursor here because the loader is about to close it.
        adapter.swapCursor(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the fragment's state here
        super.onSaveInstanceState(outState);
        // Only the clause pieces are saved; select itself is not.
        outState.putString("filtroSearch", filtroSearch);
        outState.putString("filtroFavoritos", filtroFavoritos);
        outState.putString("mtipoLinea", mtipoLinea);
        outState.putString("selectLinea", selectLinea);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restored pieces are not recombined here; select stays as onCreate built it until
        // onTextChanged rebuilds it.
        if (savedInstanceState != null) {
            filtroSearch = savedInstanceState.getString("filtroSearch");
            filtroFavoritos = savedInstanceState.getString("filtroFavoritos");
            mtipoLinea = savedInstanceState.getString("mtipoLinea");
            selectLinea = savedInstanceState.getString("selectLinea");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener != null) {

            SimpleCursorAdapter sca = (SimpleCursorAdapter)l.getAdapter();
            Cursor cur = sca.getCursor();
            // The adapter shows cursor row i as list row i, so position selects the tapped stop.
            cur.moveToPosition(position);
            // getColumnIndexOrThrow throws IllegalArgumentException if the loaded projection lacks
            // one of these columns.
            mListener.onFragmentParadasInteraction(cur.getString(cur.getColumnIndexOrThrow("_id")),
                    cur.getString(cur.getColumnIndexOrThrow("stop_name")), cur.getString(cur.getColumnIndexOrThrow("stop_rel")));
        }

    }

    /**
     * Returns the search box found in onCreateView; null before that runs.
     */
    public View getSearch(){
        return searchText;
    }

    public View getItemList(){
        // First visible row view, or null when the list has no rows on screen.
        return getListView().getChildAt(0);
    }

    public interface OnFragmentParadasInteractionListener {

        /**
         * Receives the tapped stop's _id, stop_name and stop_rel as strings.
         */
        public void onFragmentParadasInteraction(String id, String nombreParada, String stop_rel);
    }
}
