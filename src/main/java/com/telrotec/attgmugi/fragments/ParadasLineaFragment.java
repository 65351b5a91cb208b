/*
 * Shows the stops of one route, optionally narrowed to one agency, as a list and as map markers,
 * and lets the user resize the split between map and list. onCreate builds a SQL selection from
 * the arguments and starts a CursorLoader; onLoadFinished feeds the cursor to the list adapter
 * and, once the map exists, draws a marker per stop. The map and the data arrive in either order,
 * so onMapReady replays onLoadFinished when stops came first. Taps on list rows, info windows and
 * the schedule action are all passed to the host activity through
 * OnParadasLineaInteractionListener.
 */
package com.telrotec.attgmugi.fragments;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.MapInfoAdapter;
import com.telrotec.attgmugi.adapters.ParadasOfflineCursorAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.database.ParadasTabla;

import java.util.HashMap;
import java.util.Map;

public class ParadasLineaFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, ParadasOfflineCursorAdapter.ParadasOfflineCursorAdapterListener{
    private static final String TAG = ParadasLineaFragment.class.getSimpleName();
    //Parametros recibidos en la creación del fragmento
    private static final String LINEA_ID = "lineaId";
    private static final String AGENCY_ID = "agency_id";
    /**
     * Route and agency ids from the arguments; either may be null, which changes how select is
     * built in onCreate.
     */
    private String mLineaId;
    private String mAgencyId;
    private OnParadasLineaInteractionListener mListener;
    private SupportMapFragment mapFragment;
    private GoogleMap myMap;
    /**
     * SQL WHERE clause for the loader; stays null when no route id was given, so the loader then
     * applies no filter.
     */
    private String select = null;
    /**
     * Maps each drawn stop marker to its stop _id so onInfoWindowClick can resolve a tapped
     * window; its emptiness also tells onMapReady whether stops are already drawn.
     */
    private Map<Marker, String> allMarkersMap = new HashMap<Marker, String>();

    //Adaptador para el cursor de Paradas
    private ParadasOfflineCursorAdapter adapter;
    private ListView listaParadas;
    private FrameLayout mapContainer;
    //Controlar el movimiento del mapa
    private Float tamMapa;
    private Float tamLista;
    /**
     * Touch tracking for the list: raw Y at finger down and at finger up, and whether any move
     * happened in between.
     */
    private float posy = 0;
    private float posy2 = 0;
    private boolean move = false;
    private LinearLayout.LayoutParams paramMap;
    private LinearLayout.LayoutParams paramLista;
    //Doble pulsacion para ir al detalle de la parada
    private boolean doubleBackToExitPressedOnce = false;

    public ParadasLineaFragment() {
    }

    /**
     * Builds the fragment with its route and agency ids in the arguments bundle, which onCreate
     * reads back.
     */
    public static ParadasLineaFragment newInstance(String lineas,String agencyId) {
        ParadasLineaFragment fragment = new ParadasLineaFragment();
        Bundle args = new Bundle();
        args.putString(LINEA_ID, lineas);
        args.putString(AGENCY_ID,agencyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLineaId = getArguments().getString(LINEA_ID);
            mAgencyId = getArguments().getString(AGENCY_ID);
        }

        Log.i(TAG,"linea "+mLineaId+" mAgency "+mAgencyId);

        // Single quotes are doubled so the id stays inside its SQL literal, e.g. route "A'1" gives
        // "(route_id = 'A''1') ".
        if (mLineaId != null) {
            // Escapar comillas simples para el literal SQL
            select = "(route_id = '" + mLineaId.replace("'", "''") + "') ";
            if(mAgencyId != null){
                select = select+ " AND (agency_id = '" + mAgencyId.replace("'", "''") + "') ";
            }
        }

        // Starts the loader and attaches an adapter whose cursor stays null until onLoadFinished
        // swaps one in.
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_paradas_linea, container, false);
        mapContainer =  vista.findViewById(R.id.frame_Map);
        listaParadas = vista.findViewById(android.R.id.list);
        listaParadas.setOnTouchListener(listener);

        final ImageButton expand = vista.findViewById(R.id.btn_expander);
        final ImageButton contract = vista.findViewById(R.id.btn_contraer);

        // Expand steps the map weight up: below 0.33 goes to 0.33/0.66, exactly 0.33 goes to
        // 0.66/0.33, anything else (0.66 or 1) goes to 1/0, hiding the list.
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
                if (paramMap.weight<0.33f){
                    tamMapa = 0.33f;
                    tamLista = 0.66f;
                }else if (paramMap.weight==0.33f){
                    tamMapa = 0.66f;
                    tamLista = 0.33f;
                }else{
                    tamMapa = 1f;
                    tamLista = 0.0f;
                }
                setParamsAnimated(tamMapa,tamLista);
            }
        });

        // Contract steps the map weight down: at or below 0.33 the map collapses to 0 with a hint
        // toast, 0.66 goes to 0.33/0.66, anything else (1) goes to 0.66/0.33.
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
                if (paramMap.weight<=0.33f){
                    tamMapa = 0f;
                    tamLista = 1.0f;
                    Toast.makeText(getContext(),R.string.mostrar_mapa,Toast.LENGTH_LONG).show();
                }else if (paramMap.weight==0.66f){
                    tamMapa = 0.33f;
                    tamLista = 0.66f;
                }else{
                    tamMapa = 0.66f;
                    tamLista = 0.33f;
                }
                setParamsAnimated(tamMapa,tamLista);
            }
        });
        return vista;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ParadasLineaFragment.OnParadasLineaInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to the activity.
        mListener = null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers added in onLoadFinished have an entry; the fixed marker added in onMapReady
        // yields null and is ignored.
        String parId = allMarkersMap.get(marker);
        if (parId != null) {
            // Passes the stop id as both id arguments, with irHorario false.
            mListener.onFragmentParadasLineaInteraction(parId, parId, false);
        }
    }

    private void fillData() {
        // Campos que recuperamos de ruta
        String[] from = new String[]{
                 "stop_name",
                 "_id",
                 "stop_rel",
                 "stop_desc",
                 "stop_lat",
                 "stop_lon",
                 "stop_sequence",
                 "favorito",
                 "tipotransporte"
        };

        //Campos de la vista
        int[] to = new int[]{
            R.id.nombre_parada
        };

        //crear el loader para obtener los datos
        getLoaderManager().initLoader(0,null,this);

        //crear el adaptador
        adapter = new ParadasOfflineCursorAdapter(getContext(),null,0,this);
        setListAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.i(TAG,"select en  onCreateLoader"+select);
        // _id and stop_rel go through ParadasTabla.addPrefix while the rest are bare column names;
        // the cursor is later read by bare names such as "_id" and "stop_lat".
        String[] projection = {
                ParadasTabla.addPrefix("_id"),
                ParadasTabla.addPrefix("stop_rel"),
                "stop_name",
                "stop_desc",
                "stop_lat",
                "stop_lon",
                "stop_sequence",
                "favorito",
                "tipotransporte"
        };
        // Queries the route and stop join with the selection from onCreate, sorted by
        // stop_sequence so list rows and markers follow route order.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), MugiContentProvider.CONTENT_URI_RUTAS_JOIN_PARADAS, projection, select, null, "stop_sequence");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The list is refreshed whether or not the map exists yet.
        adapter.swapCursor(data);

        if (myMap!=null){
            // Markers are added here when onMapReady ran first. If the data arrives before the
            // map, onMapReady draws them.
            if (data.moveToFirst()) {
                // Centres the camera at zoom 13 on the first stop in sequence order; latitude and
                // longitude are stored as text and parsed to double.
                myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(data.getString(data.getColumnIndexOrThrow("stop_lat"))), Double.parseDouble(data.getString(data.getColumnIndexOrThrow("stop_lon")))), 13));
                do {

                    String lat = data.getString(data.getColumnIndexOrThrow("stop_lat"));
                    String lon = data.getString(data.getColumnIndexOrThrow("stop_lon"));
                    String nombre = data.getString(data.getColumnIndexOrThrow("stop_name"));
                    String desc= data.getString(data.getColumnIndexOrThrow("stop_desc"));
                    String tipoTransporte = data.getString(data.getColumnIndexOrThrow("tipotransporte"));
                    String _id= data.getString(data.getColumnIndexOrThrow("_id"));
                    BitmapDescriptor markerIcon;

                    // Stops whose tipotransporte is "bus" get the bus icon; any other value gets
                    // the train icon.
                    if(tipoTransporte.equals("bus")){
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.puntobus);
                    }else{
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.puntotren);
                    }

                    LatLng paradas = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                    Marker marcador = myMap.addMarker(new MarkerOptions().title(nombre).snippet(desc)
                            .position(paradas).icon(markerIcon));

                    //Guardar el id de la parada de cada marcador
                    allMarkersMap.put(marcador, _id);
                } while (data.moveToNext());
            }
        }else {
            Log.i(TAG,"Mapa nulo");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list stops reading from it.
        adapter.swapCursor(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Fixed starting coordinate used for the initial camera and a labelled marker until stop
        // data moves the camera.
        LatLng miLocalizacion = new LatLng(43.3132631, -1.9817119);
        // Check Permissions Now
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The blue my-location layer is enabled only when fine or coarse location permission
            // is already granted; no permission is requested here.
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(miLocalizacion, 13));
        googleMap.addMarker(new MarkerOptions().title("Mugi ATTG").position(miLocalizacion));

        // myMap is assigned only here, so onLoadFinished skips drawing until this point.
        myMap = googleMap;
        myMap.setOnInfoWindowClickListener(this);
        myMap.setInfoWindowAdapter(new MapInfoAdapter(getLayoutInflater(null)));
        // Stops loaded before the map was ready are drawn now, once.
        if (allMarkersMap.isEmpty() && adapter.getCursor() != null) {
            onLoadFinished(null, adapter.getCursor());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        //Controlar valores guardados del mapa
        if (savedInstanceState != null){
            tamMapa =  savedInstanceState.getFloat("tamMapa");
            tamLista = savedInstanceState.getFloat("tamLista");
        }else {
            tamLista = 0.66f;
            tamMapa = 0.33f;
        }

        // Must run before any setParamsAnimated call, which reads the starting weights from
        // paramMap and paramLista.
        setParams(tamMapa,tamLista);

        //Fragmento para cargar el mapa
        FragmentManager fragmentManager = getChildFragmentManager();
        // Reuses the map fragment kept by the child FragmentManager after recreation, and creates
        // one only when none exists.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit();
        }

        //Inicializar mapa
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        //Guardar los valores del mapa
        outState.putFloat("tamMapa",tamMapa);
        outState.putFloat("tamLista",tamLista);
    }

    @Override
    public void onResume() {
        super.onResume();
        // We don't want to fire getMapAsync() every time in onResume if it has been already initialized.
        if (myMap == null) {
            // mapFragment is set in onActivityCreated, which runs before onResume; the call
            // repeats only while the map has not been delivered.
            mapFragment.getMapAsync(this);
        }
    }

    /* Establece los parametros para el mapa y la Linear
    * Dejar guardados para poder permitir mover el mapa
    *
    * */
    private void setParams(Float wMapa,Float wLista){
        // Height 0 with a weight lets the parent LinearLayout split its height by weight, e.g.
        // 0.33 and 0.66 give about one third and two thirds.
        paramMap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,wMapa
        );

        paramLista = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,wLista
        );
        mapContainer.setLayoutParams(paramMap);
        listaParadas.setLayoutParams(paramLista);
    }
    /**
     * Returns the first currently shown row view, or null when the list shows no rows.
     */
    public View getItemList(){
        return getListView().getChildAt(0);
    }
    /**
     * Animates both weights together from their current values to the targets over 1000 ms,
     * installing fresh LayoutParams on every frame so the parent relays out the map and list.
     */
    private void setParamsAnimated(Float wMapa,Float wLista){
        //Animar el peso
        ValueAnimator anim =  ValueAnimator.ofFloat(paramMap.weight,wMapa);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                paramMap = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,val
                );
                mapContainer.setLayoutParams(paramMap);
            }
        });
        ValueAnimator animl =  ValueAnimator.ofFloat(paramLista.weight,wLista);

        animl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                paramLista = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,val
                );
                listaParadas.setLayoutParams(paramLista);
            }
        });
        //Tiempo
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(anim,animl);
        animSet.setDuration(1000);
        animSet.start();
    }

    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only acts while the map is collapsed to weight 0 and the list is scrolled to its
            // first row.
            if (tamMapa==0 && listaParadas.getFirstVisiblePosition()==0){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        posy = event.getRawY() ;
                        move = false;

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        move=true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Log.i(TAG," move "+move+" posy2 "+posy2+" posy "+posy);
                        posy2 = event.getRawY() ;
                        // A drag that ends lower than it began restores the 0.33 and 0.66 split.
                        if (move && posy2 > posy ){

                            tamLista = 0.66f;
                            tamMapa = 0.33f;
                            setParamsAnimated(tamMapa,tamLista);
                        }
                        break;
                    }
                }
            }
            // Returning false leaves the event to the ListView, so scrolling and row clicks still
            // work.
            return false;
        }
    };

    @Override
    public void irAHorariosClicked(String paradaId, String linea) {
        mListener.onFragmentParadasLineaInteraction(paradaId, linea, true);
    }

    @Override
    public void listViewClicked(String paradaId,String lineaId,LatLng latLng) {
        // A second tap inside the 2000 ms window opens the stop detail and skips the camera move
        // below.
        if (doubleBackToExitPressedOnce) {
            mListener.onFragmentParadasLineaInteraction(paradaId, lineaId, false);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(getContext(), "Pulse otra vez para ir al detalle de la parada", Toast.LENGTH_SHORT).show();

        // Disarms the double tap after 2000 ms, so a later tap starts the cycle again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);

        if(myMap!=null){
            // The first tap zooms to the tapped stop at level 17 when the map is ready.
            myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        }
    }

    /**
     * Implemented by the host activity; irHorario true asks for the stop's schedule, false for the
     * stop detail.
     */
    public interface OnParadasLineaInteractionListener {
        void onFragmentParadasLineaInteraction(String paradaId,String lineaId,boolean irHorario);
    }
}
