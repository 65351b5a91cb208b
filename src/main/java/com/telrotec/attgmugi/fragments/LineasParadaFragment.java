/*
 * Shows the lines that serve one stop as a list, loaded by a CursorLoader from the content
 * provider's routes-joined-lines URI and filtered by stop_rel, with a map above it that marks the
 * stop. The map container and the list share a vertical LinearLayout, and the weights in tamMapa
 * and tamLista set how tall each is. The expand and collapse buttons and a downward swipe on the
 * list change those weights with a one-second animation. The weights survive recreation through
 * the saved state. A tapped row's id, route_id, train flag and agency_id go to the host activity
 * through OnLineasParadaInteractionListener.
 */
package com.telrotec.attgmugi.fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.LineasFragmentCursorAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.database.LineasTabla;

/**
 * A fragment showing the lines of a stop together with a map.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnLineasParadaInteractionListener}
 * interface.
 */
public class LineasParadaFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                              OnMapReadyCallback {

    private static final String TAG = LineasParadaFragment.class.getSimpleName();
    /**
     * Key for the stop id in the arguments bundle, written by newInstance and read in onCreate.
     */
    private static final String PARADA_ID = "paradaId";
    private ListView listaLineas;
    private String nombreParada;
    private Context context;
    private LatLng posicion;
    private LinearLayout.LayoutParams paramMap;
    private LinearLayout.LayoutParams paramLista;
    private FrameLayout mapContainer;
    private ImageButton expandir;
    private ImageButton contraer;
    private SupportMapFragment mapFragment;
    private OnLineasParadaInteractionListener mListener;
    /**
     * While this stays null, select and selectArgs also stay null and the loader queries every row
     * without a stop filter.
     */
    private String mParadaId = null;
    private LineasFragmentCursorAdapter adapter;
    /**
     * Set once in onCreate and read by onCreateLoader, so they must be filled in before fillData
     * starts the loader.
     */
    private String select = null;
    private String[] selectArgs = null;
    private GoogleMap myMap;
    /**
     * Current target weights of the map and the list. They are saved in onSaveInstanceState, and
     * the touch listener reads tamMapa == 0.0f as meaning the map is hidden.
     */
    private Float tamMapa;
    private Float tamLista;
    /**
     * posy holds the raw Y of ACTION_DOWN and posy2 the raw Y of ACTION_UP. move records whether
     * any ACTION_MOVE came between them.
     */
    private float posy = 0,posy2 = 0;
    private boolean move = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param paradaId id of the stop whose lines are shown.
     * @return A new instance of fragment LineasParadaFragment.
     */
    public static LineasParadaFragment newInstance(String paradaId) {
        LineasParadaFragment fragment = new LineasParadaFragment();
        Bundle args = new Bundle();
        args.putString(PARADA_ID, paradaId);

        fragment.setArguments(args);
        return fragment;
    }

    public LineasParadaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParadaId = getArguments().getString(PARADA_ID);
        }

        // The stop id is bound as a selection argument for the ? placeholder and is not
        // concatenated into the SQL text.
        if (mParadaId != null){
            select = "(stop_rel = ?) ";
            selectArgs = new String[]{mParadaId};
        }
        // Kept for the location permission checks in onMapReady and setMarkerOnMap.
        context = this.getContext();

        // Starts the loader before the view exists; the adapter starts with no cursor and receives
        // one in onLoadFinished.
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lineas_parada, container, false);
        mapContainer = view.findViewById(R.id.frame_Map);
        listaLineas = view.findViewById(android.R.id.list);
        expandir = view.findViewById(R.id.btn_expander);
        contraer = view.findViewById(R.id.btn_contraer);

        listaLineas.setOnTouchListener(listener);
        expandir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the current map weight to pick the next larger step. Weights below 0.33 go
                // to 0.33/0.66, exactly 0.33 goes to 0.66/0.33, and anything else gives the whole
                // height to the map (1.0/0.0).
                paramMap = (LinearLayout.LayoutParams)mapContainer.getLayoutParams();

                if ( paramMap.weight < 0.33f ) {

                    tamMapa = 0.33f;
                    tamLista = 0.66f;
                } else if ( paramMap.weight == 0.33f ) {

                    tamMapa = 0.66f;
                    tamLista = 0.33f;
                } else {

                    tamMapa = 1.0f;
                    tamLista = 0.0f;
                }
                setParamsAnimated(tamMapa,tamLista);
            }
        });
        contraer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paramMap = (LinearLayout.LayoutParams)mapContainer.getLayoutParams();

                // Picks the next smaller step: at 0.33 or less the map is hidden (0/1) and a toast
                // is shown, 0.66 goes to 0.33/0.66, and any other weight, such as 1.0, goes to
                // 0.66/0.33.
                if ( paramMap.weight <= 0.33f ) {
                    tamMapa = 0.0f;
                    tamLista = 1.0f;
                    Toast.makeText(getContext(),R.string.mostrar_mapa,Toast.LENGTH_LONG).show();
                } else if ( paramMap.weight == 0.66f ) {
                    tamMapa = 0.33f;
                    tamLista = 0.66f;
                } else {
                    tamMapa = 0.66f;
                    tamLista = 0.33f;
                }
                setParamsAnimated(tamMapa,tamLista);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails here, at attach time, and
            // not later on the first click.
            mListener = (OnLineasParadaInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are not forwarded; onListItemClick checks
        // for null.
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener != null) {

            int esTren = 0;

            // Moves the adapter's cursor to the tapped row, so every column read below comes from
            // that row.
            Cursor cursor = ((LineasFragmentCursorAdapter)l.getAdapter()).getCursor();
            cursor.moveToPosition(position);

            // esTren becomes 1 only when the transporte column equals "tren"; any other value, for
            // example "bus", leaves it at 0.
            if (cursor.getString(cursor.getColumnIndex("transporte")).equals("tren")){
                esTren = 1;
            }

            // Sends the row's _ID, route_id, train flag and agency_id to the host activity.
            mListener.onFragmentLineasParadaInteractionListener(cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID)),cursor.getString(cursor.getColumnIndexOrThrow("route_id")),esTren,cursor.getString(cursor.getColumnIndexOrThrow("agency_id")));
        }
    }

    private void fillData(){

        // Fields from the database (projection)
        String[] from = new String[]{"route_short_name","route_long_name","favorito",BaseColumns._ID};
        // Fields on the UI to which we map
        int[] to = new int[]{R.id.nombre_linea};

        // Loader id 0 with this fragment as the callbacks. initLoader reuses an existing loader
        // with that id instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
        // Created with a null cursor; the loader's result is swapped in later.
        adapter = new LineasFragmentCursorAdapter(getActivity(),R.layout.lineas_row,null,from,to,0);

        setListAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Every column except the two route name columns goes through LineasTabla.addPrefix,
        // because the query runs against a join.
        String[]projection = {"route_short_name","route_long_name",LineasTabla.addPrefix("transporte"),LineasTabla.addPrefix("favorito"),LineasTabla.addPrefix(BaseColumns._ID),LineasTabla.addPrefix("route_id"),LineasTabla.addPrefix("agency_id")};

        // Rows are sorted by route_short_name in ascending order; a null select returns the whole
        // join.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), MugiContentProvider.CONTENT_URI_RUTAS_JOIN_LINEAS, projection, select, selectArgs, "route_short_name ASC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor does not close the previous cursor, which fits here because the loader owns
        // and closes the cursors it delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader closes the cursor, so the list never
        // reads a closed cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onMapReady(GoogleMap mapa) {

        Log.i(TAG,"onMapReady");
        // Fixed fallback centre, used only while setMarkerOnMap has not yet supplied a position.
        LatLng coordenada = new LatLng(43.3132631,-1.9817119);

        if (posicion != null){
            coordenada = posicion;
        }

        // An empty title stands in when no name has been set, so the marker never receives a null
        // title.
        String nombreParada = this.nombreParada;
        if (nombreParada == null) {
            nombreParada = "";
        }

        // Activar el botón de mi ubicación en el mapa.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled throws a SecurityException without a location permission, so it
            // is called only when fine or coarse location is granted.
            mapa.setMyLocationEnabled(true);
        }

        // Centres the camera on the stop at zoom level 13, then adds the marker.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenada, 13));
        mapa.addMarker(new MarkerOptions().title(nombreParada).position(coordenada));
        // Stored only after the map is set up; onResume and setMarkerOnMap treat a non-null myMap
        // as a ready map.
        myMap = mapa;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i(TAG,"onActivityCreated");

        // After recreation the saved weights are restored; on a first start the map gets 0.33 and
        // the list 0.66.
        if (savedInstanceState != null){
            tamMapa = savedInstanceState.getFloat("tamMapa");
            tamLista = savedInstanceState.getFloat("tamLista");
        } else {
            tamLista = 0.66f;
            tamMapa = 0.33f;
        }

        // Applied without animation. It needs mapContainer and listaLineas, which onCreateView has
        // already set.
        setParams(tamMapa,tamLista);

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager already holds the map fragment, so a new one
        // is created and added only when none is found.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapFragment).commit();
        }

        // Returns at once; onMapReady runs later on the main thread once the map is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both Float fields are unboxed here; onActivityCreated has already set them by this
        // point.
        outState.putFloat("tamMapa",tamMapa);
        outState.putFloat("tamLista",tamLista);

    }

    @Override
    public void onResume() {
        super.onResume();

        // myMap stays null until onMapReady runs, so the map is requested again on each resume
        // until that happens.
        if(myMap == null) {
            mapFragment.getMapAsync(this);
        }
    }

    private void setParams(Float map, Float list){

        // A height of 0 plus a weight makes the LinearLayout share the height by weight. For
        // example, 0.33 and 0.66 give the map about a third and the list about two thirds.
        paramMap  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,map);
        paramLista = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,list);

        mapContainer.setLayoutParams(paramMap);
        listaLineas.setLayoutParams(paramLista);
    }

    public interface OnLineasParadaInteractionListener {
        void onFragmentLineasParadaInteractionListener(String id, String routeId, int esTren, String agency_id);
    }

    /**
     * The position and name are stored first so that a map that becomes ready later in onMapReady
     * still shows this stop.
     */
    public void setMarkerOnMap(LatLng coordenada,String nombre){

        // Stored first, so that onMapReady uses this stop when the map becomes ready later.
        posicion = coordenada;
        nombreParada = nombre;

        if (myMap != null) {
            // Clears the previous stop's marker before the new one is added.
            myMap.clear();

            // Activar el botón de mi ubicación en el mapa.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                myMap.setMyLocationEnabled(true);
            }

            myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 13));
            myMap.addMarker(new MarkerOptions().title(nombre).position(posicion));
        } else
            Log.i(TAG,"mapa nulo");
    }

    public View getItemList(){

        // Returns the first visible row, or null when the list has no child views.
        return getListView().getChildAt(0);
    }

    public View getMap(){

        // Returns the container view that holds the map, not the GoogleMap object.
        return mapContainer;
    }

    // With the map hidden, a downward swipe at the top of the list shows it again.
    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Acts only while the map is hidden and the list is scrolled to its first row.
            if (tamMapa == 0.0f){
                if (listaLineas.getFirstVisiblePosition() == 0){
                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN :
                            posy = event.getRawY();
                            move = false;
                            break;
                        case MotionEvent.ACTION_MOVE :
                            move = true;
                            break;
                        case MotionEvent.ACTION_UP :
                            Log.i(TAG,"" + " move " + move + " posy2 " + posy2 + " posy " + posy);
                            // Example: ACTION_DOWN at y 400, then moves, then ACTION_UP at y 550.
                            // Because 550 > 400, the downward swipe brings the map back at 0.33
                            // with the list at 0.66.
                            posy2= event.getRawY();
                            if (move) {
                                if (posy2 > posy) {
                                    tamLista = 0.66f;
                                    tamMapa = 0.33f;

                                    setParamsAnimated(tamMapa,tamLista);
                                }
                            }
                            break;
                        default :
                            break;
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the ListView still scrolls and
            // reports item clicks.
            return false;
        }
    };

    private void setParamsAnimated(Float tamMapa, Float tamanoLista) {

        // Animates from the current weight to the target. On each frame new LayoutParams are set,
        // which forces a relayout. Because paramMap is replaced on each frame, a new animation
        // started mid-way begins from the weight reached so far.
        ValueAnimator animadorMapa = ValueAnimator.ofFloat(paramMap.weight, tamMapa);
        animadorMapa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valor = (float) animation.getAnimatedValue();
                paramMap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,valor);

                mapContainer.setLayoutParams(paramMap);
            }
        });

        // paramLista must already be set, which setParams does in onActivityCreated, before any
        // animation can start.
        ValueAnimator animadorLista = ValueAnimator.ofFloat(paramLista.weight,tamanoLista);
        animadorLista.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valor = (float) animation.getAnimatedValue();
                paramLista = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,valor);

                listaLineas.setLayoutParams(paramLista);
            }
        });

        AnimatorSet as = new AnimatorSet();
        // Both weights change together over 1000 ms, so the map and the list grow and shrink in
        // step.
        as.playTogether(animadorMapa, animadorLista);
        as.setDuration(1000);
        as.start();
    }
}
