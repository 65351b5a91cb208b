/*
 * Shows the stops of one transit line as a list beside a Google Map and lets the user move between
 * the two. onCreate reads the agency, line and shape arguments and builds the Retrofit API. It
 * then asks for the line's stops. The first stop's trip id starts two more requests: one draws the
 * route polyline and one fetches that trip's stops, which are shown in a child trip fragment and
 * as map markers. List buttons, list taps, the expand/shrink buttons and a downward swipe change
 * which trip is drawn, where the camera sits, and the split of the screen between map and list,
 * which is kept as two layout weights.
 */
package com.telrotec.attgmugi.fragments;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.MapInfoAdapter;
import com.telrotec.attgmugi.adapters.ParadasOnlineReyclerListAdapter;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.model.ParadaOnline;
import com.telrotec.attgmugi.model.ParadaTrip;
import com.telrotec.attgmugi.model.PoliLinea;
import com.telrotec.attgmugi.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ParadasLineaFragmentOnline#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParadasLineaFragmentOnline extends Fragment implements  OnMapReadyCallback ,
        ParadasOnlineReyclerListAdapter.RecyclerViewClickListener, GoogleMap.OnInfoWindowClickListener{
    /**
     * Bundle keys used by newInstance to write the arguments and by onCreate to read them back.
     */
    private static final String LINEA_ID = "lineaId";
    private static final String AGENCY_ID = "agency_id";
    private static final String SHAPE = "shape";
    private ImageButton expandir;
    private ImageButton contraer;
    private String mLineaId;
    private String mAgencyId;
    private String mShape;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private FrameLayout mapContainer;
    private SupportMapFragment mapFragment;
    private GoogleMap myMap;
    private static final String TAG = ParadasLineaFragmentOnline.class.getSimpleName();

    private OnParadasLineaOnlineInteractionListener mListener;
    /**
     * Target layout weights of the map and the list. They are kept across recreation through
     * onSaveInstanceState and read by the touch listener to tell whether the map is hidden.
     */
    private Float tamMapa,tamLista;
    private LinearLayout.LayoutParams paramMap, paramLista;
    /**
     * Raw screen Y of the last ACTION_DOWN (posy) and ACTION_UP (posy2); the touch listener
     * compares them to find the swipe direction.
     */
    private float posy =0,posy2 = 0;
    private boolean move = false;
    /**
     * Set to this in onCreate and handed to each new list adapter, so row and button clicks come
     * back to recyclerViewListClicked and recyclerViewButtonClicked.
     */
    ParadasOnlineReyclerListAdapter.RecyclerViewClickListener myListener;
    private ParadasOnlineReyclerListAdapter adapter;
    private ProgressDialog progressDialog2;
    /**
     * Shared by the line-stops request and the polyline request. It is safe to share because the
     * first dialog is dismissed before getPolilinea opens the next one.
     */
    private ProgressDialog progressDialog;
    private MugiApi mugiapi;
    /**
     * Maps each trip-stop marker to its stop id for onInfoWindowClick. The fixed marker added in
     * onMapReady is never put here.
     */
    private Map<Marker, String> allMarkersMap = new HashMap<Marker, String>();
    /**
     * Trip whose polyline was last requested from a list button. It starts empty, so the first
     * button press always requests a polyline.
     */
    private String tripPrevio;
    /**
     * botonpulsado turns true after the first list button press and then shows the trip container
     * and the map hint toast. limpiarMapa makes sure the map is cleared only once, by whichever
     * response draws first; later polylines and markers are added on top.
     */
    private boolean botonpulsado,limpiarMapa;

    private FrameLayout ParadasLineaFragmentTripsContainer;

    public ParadasLineaFragmentOnline() {
        // Required empty public constructor
    }

    /**
     * Stores the three ids as arguments so the system can rebuild the fragment with the same line
     * after recreation.
     */
    public static ParadasLineaFragmentOnline newInstance(String linea_id,String agency_id,String shape) {
        ParadasLineaFragmentOnline fragment = new ParadasLineaFragmentOnline();
        Bundle args = new Bundle();
        args.putString(LINEA_ID, linea_id);
        args.putString(AGENCY_ID,agency_id);
        args.putString(SHAPE,shape);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three ids stay null and are still passed to the first request.
        if (getArguments() != null) {
            mLineaId = getArguments().getString(LINEA_ID);
            mAgencyId = getArguments().getString(AGENCY_ID);
            mShape = getArguments().getString(SHAPE);
            Log.i(TAG, " linea id "+mLineaId + " agency_id "+mAgencyId+" shape "+mShape);
        }
        // BASIC level logs only the request and response lines, not headers or bodies.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // prepare call in Retrofit 2.0
        mugiapi = retrofit.create(MugiApi.class);
        // The state below must be set before getParadasLineaRecorrido, because its callbacks read
        // myListener, botonpulsado and limpiarMapa.
        tripPrevio = "";
        myListener = this;
        botonpulsado = false;
        limpiarMapa = false;

        // Starts here, before any view exists. The response arrives later on the main thread and
        // fills the list and map.
        getParadasLineaRecorrido();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_paradas_linea_online, container, false);
        // The map frame and the list share a vertical LinearLayout by weight; setParams and
        // setParamsAnimated change only these two views.
        mapContainer = rootView.findViewById(R.id.frame_Map);
        ParadasLineaFragmentTripsContainer = rootView.findViewById(R.id.trips_container);
        recyclerView = rootView.findViewById(R.id.lista_paradas);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(linearLayoutManager);
        // adapter may still be null here; the stops response creates it and sets it on the list.
        recyclerView.setAdapter(adapter);
        // The swipe detection lives in the listener field declared near the end of the class.
        recyclerView.setOnTouchListener(listener);

        // Expandir agranda el mapa por pasos, contraer lo reduce
        expandir = rootView.findViewById(R.id.btn_expander);
        contraer = rootView.findViewById(R.id.btn_contraer);

        expandir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expand steps the map up through the weights. Traced: weight 0 becomes 0.33, 0.33
                // becomes 0.66, and 0.66 becomes 1 with the list at 0; from 1 it stays at 1.
                paramMap = (LinearLayout.LayoutParams)mapContainer.getLayoutParams();
                if(paramMap.weight<0.33f) {
                    tamMapa  = 0.33f;
                    tamLista = 0.66f;
                }else if(paramMap.weight==0.33f){
                    tamMapa  = 0.66f;
                    tamLista  = 0.33f;
                }else {
                    tamMapa  = 1f;
                    tamLista  = 0f;
                }
                setParamsAnimated(tamMapa,tamLista);
            }});

        contraer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrink steps the map down. Traced: 1 becomes 0.66, 0.66 becomes 0.33, and 0.33
                // or less becomes 0. At 0 the list fills the screen and a toast tells the user how
                // to get the map back.
                paramMap = (LinearLayout.LayoutParams)mapContainer.getLayoutParams();
                if(paramMap.weight<=0.33f) {
                    tamMapa  = 0f;
                    tamLista = 1f;
                    Toast.makeText(getContext(),R.string.mostrar_mapa, Toast.LENGTH_LONG).show();
                }else if(paramMap.weight==0.66f){
                    tamMapa  = 0.33f;
                    tamLista  = 0.66f;
                }else {
                    tamMapa  = 0.66f;
                    tamLista  = 0.33f;
                }
                setParamsAnimated(tamMapa,tamLista);
            }});
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the callback interface, or attaching fails with
        // ClassCastException.
        if (activity instanceof OnParadasLineaOnlineInteractionListener) {
            mListener = (OnParadasLineaOnlineInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers that come after the screen has gone find it no longer added and are dropped;
        // their dialogs are closed here, while the activity still has its window.
        progressDialog.dismiss();
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Markers not in allMarkersMap, such as the fixed start marker, give null and are ignored.
        // For trip stops the stop id is passed as both arguments.
        String stop_id = allMarkersMap.get(marker);

        if (stop_id != null) {
            mListener.onFragmentParadasLineaOnlineInteraction(stop_id, stop_id);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Fixed start position. The camera opens here at zoom 13 with a marker until the first
        // stops response moves it.
        LatLng position = new LatLng(43.3132631, -1.9817119);
        // Without either location permission only the my-location layer stays off.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
        googleMap.addMarker(new MarkerOptions().title("Mugi ATTG").position(position));
        // Saved only after setup, so code that checks myMap for null waits until the map is ready.
        this.myMap = googleMap;
        this.myMap.setOnInfoWindowClickListener(this);
        // Custom info window views come from MapInfoAdapter; clicks on them go to
        // onInfoWindowClick above.
        this.myMap.setInfoWindowAdapter(new MapInfoAdapter(getLayoutInflater(null)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        // After recreation the saved weights are restored; the first time, the default split is
        // map 0.33, list 0.66.
        if(savedInstanceState!=null){
            tamMapa = savedInstanceState.getFloat("tamMapa");
            tamLista = savedInstanceState.getFloat("tamLista");
        }else{
            tamLista = 0.66f;
            tamMapa = 0.33f;
        }
        setParams(tamMapa,tamLista);

        // Get a handle to Map fragment
        FragmentManager childFragmentManager = getChildFragmentManager();
        // After recreation the child FragmentManager has already restored the map fragment, so it
        // is reused instead of added twice.
        this.mapFragment = (SupportMapFragment) childFragmentManager.findFragmentById(R.id.map);
        if (this.mapFragment == null) {
            this.mapFragment  = SupportMapFragment.newInstance();
            childFragmentManager.beginTransaction().replace(R.id.map, this.mapFragment).commit();
        }
        // onMapReady runs later, when the map is ready.
        this.mapFragment.getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tamMapa and tamLista are unboxed here; onActivityCreated has set them by this point.
        outState.putFloat("tamMapa", tamMapa);
        outState.putFloat("tamLista", tamLista);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Con lo que se consigue es que el mapa se vuelva crear
        if(myMap == null)
            this.mapFragment.getMapAsync(this);
    }

    private void setParams(Float tamMapa, Float tamList){
        // Height 0 with a weight lets the parent LinearLayout split the height by weight alone.
        // For example, 0.33 and 0.66 give the map about a third.
        paramMap  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, tamMapa);
        paramLista  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, tamList);
        mapContainer.setLayoutParams(paramMap);
        recyclerView.setLayoutParams(paramLista);
    }

    public void getParadasLineaRecorrido(){
        // Opened with getContext(); this runs from onCreate, where the fragment is already
        // attached.
        progressDialog = ProgressDialog.show(
                getContext(),
                getResources().getString(R.string.espere),
                getResources().getString(R.string.obteniendo_linea),
                true
        );

        Log.i(TAG, "getParadasLineaRecorrido linea "+ mLineaId+" agency "+mAgencyId+" shape "+mShape);
        Call <List<ParadaOnline>> call = mugiapi.getParadasLineaRecorrido(mAgencyId,mLineaId,mShape);
        call.enqueue(new Callback<List<ParadaOnline>>() {
            @Override
            public void onResponse(@NonNull Call<List<ParadaOnline>> call, @NonNull Response<List<ParadaOnline>> response) {
                // Each callback exits first when the fragment is no longer added, because it
                // touches views, resources and the context.
                if (!isAdded()) return;
                List<ParadaOnline> paradas = response.body();
                // An empty list and a null body, such as from an error status, are treated the
                // same: no stops message.
                if(paradas == null || paradas.size()==0){
                    progressDialog.dismiss();
                    Log.i(TAG, "sin datos");
                    Toast.makeText(getContext(),R.string.no_datos_paradas_linea, Toast.LENGTH_LONG).show();
                }else{
                    progressDialog.dismiss();
                    adapter = new ParadasOnlineReyclerListAdapter(paradas, myListener);
                    recyclerView.setAdapter(adapter);
                    // The first stop's latitude and longitude strings become the camera centre for
                    // the route.
                    LatLng center_position = new LatLng(Double.parseDouble(paradas.get(0).getStop_lat()), Double.parseDouble(paradas.get(0).getStop_lon()));
                    Log.i(TAG, "Trip_id "+paradas.get(0).getTrip_id_1());
                    // The first stop's trip_id_1 drives the initial drawing. Its polyline and
                    // stops are requested together, with an empty time, and tripPrevio is left
                    // unchanged.
                    if(paradas.get(0).getTrip_id_1()!=null && !paradas.get(0).getTrip_id_1().equals("")) {
                        getPolilinea(paradas.get(0).getTrip_id_1(),center_position);
                        getParadasTrip(paradas.get(0).getTrip_id_1(), "",paradas.get(0).getStop_name());
                    }else{
                        Toast.makeText(getContext(),R.string.no_datos_tiempos_linea, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ParadaOnline>> call, Throwable t) {
                if (!isAdded()) return;
                // Log error here since request failed
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error al obtener los datos en linea "+mLineaId+" operador"+mAgencyId+" error "+t.getMessage());
            }
        });
    }

    /**
     * Requests the shape points of one trip and draws them as one blue, 10-pixel geodesic
     * polyline. The camera moves to center at zoom 14.
     */
    private void getPolilinea(String trip, final LatLng center){

        // Reassigns the shared dialog. getParadasLineaRecorrido has already dismissed its own
        // before calling here.
        progressDialog = ProgressDialog.show(
                getContext(),
                getResources().getString(R.string.espere),
                getResources().getString(R.string.obteniendo_ruta_mapa),
                true
        );

        Call <List<PoliLinea>> call = mugiapi.getPoliLinea(trip);
        call.enqueue(new Callback<List<PoliLinea>>() {
            @Override
            public void onResponse(@NonNull Call<List<PoliLinea>> call, @NonNull Response<List<PoliLinea>> response) {
                if (!isAdded()) return;
                List<PoliLinea> linea = response.body();
                // Aqui codigo de dibujar polilinea
                progressDialog.dismiss();
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.geodesic(true);
                if(limpiarMapa == false && myMap != null) {
                    myMap.clear();
                    limpiarMapa = true;
                }
                // myMap stays null until onMapReady runs. Until then each drawing step is skipped
                // on its own and the response is otherwise ignored.
                if(myMap != null)
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14));

                // A null body still adds an empty polyline; each shape point's latitude and
                // longitude strings are parsed into one vertex in order.
                if(linea != null) {
                    for(PoliLinea punto: linea){
                        double latitud = Double.parseDouble(punto.getShape_pt_lat());
                        double longitud = Double.parseDouble(punto.getShape_pt_lon());
                        LatLng pos = new LatLng(latitud, longitud);
                        polylineOptions.add(pos).color(Color.BLUE).width(10); // actúa sobre polilinea
                    }
                }
                if(myMap != null)
                    myMap.addPolyline(polylineOptions);

                // The hint toast appears only once a list button has been pressed, not on the
                // initial load.
                if(botonpulsado)
                Toast.makeText(getContext(),R.string.consultar_mapa , Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(@NonNull Call<List<PoliLinea>> call, Throwable t) {
                if (!isAdded()) return;
                // Log error here since request failed
                progressDialog.dismiss();
                Log.e(TAG, "Error al llamar a getPolilinea"+ t.getMessage());
                Toast.makeText(getContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A row tap must be repeated within 2000 ms to open the stop detail. The Handler posts the
     * reset on the main thread's looper.
     */
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    public void recyclerViewListClicked(ParadaOnline parada) {
        if (doubleBackToExitPressedOnce) {
            // The flag is not cleared here, so further taps inside the same window also open the
            // detail.
            mListener.onFragmentParadasLineaOnlineInteraction(parada.getStop_id(),parada.getStop_rel());
        }
        else{
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getContext(), "Pulse otra vez para ir al detalle de la parada", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
            // The first tap only zooms the map to the stop at level 17, once the map is ready.
            if(myMap != null)
                myMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                new LatLng(
                                        Double.valueOf(parada.getStop_lat()),
                                        Double.valueOf(parada.getStop_lon())), 17));
        }
    }

    @Override
    public void recyclerViewButtonClicked(String trip_id, LatLng center,int pos, String tiempo, String nombre_parada) {
        // Brings the pressed row to the top of the list, with no offset, before the trip is
        // loaded.
        linearLayoutManager.scrollToPositionWithOffset(pos , 0);
        adapter.notifyDataSetChanged();
        botonpulsado = true;
        // The polyline is requested again only when the trip changes. The trip stops are always
        // fetched again, with this row's time and stop name.
        if(!tripPrevio.equals(trip_id)) {
            getPolilinea(trip_id, center);
            tripPrevio = trip_id;
        }
        getParadasTrip(trip_id, tiempo,nombre_parada);
    }

    /**
     * Fetches the stops of one trip. It shows them in a ParadasTripFragment inside trips_container
     * and adds a marker for each stop. Its own dialog is used because it runs alongside the
     * polyline request.
     */
    private void getParadasTrip(String trip, final String tiempo_parada, final String nombre_parada){
        progressDialog2 = ProgressDialog.show(
                getContext(),
                getResources().getString(R.string.espere),
                getResources().getString(R.string.obteniendo_paradas_trip),
                true
        );

        Call <List<ParadaTrip>> call = mugiapi.getParadasTrip(trip);
        call.enqueue(new Callback<List<ParadaTrip>>() {
            @Override
            public void onResponse(@NonNull Call<List<ParadaTrip>> call, @NonNull Response<List<ParadaTrip>> response) {
                if (!isAdded()) return;
                List<ParadaTrip> paradas = response.body();

                progressDialog2.dismiss();
                if(paradas != null) {
                    ParadasTripFragment fragment = ParadasTripFragment.newInstance((ArrayList) paradas,tiempo_parada,nombre_parada);
                    // Uses the manager that holds this fragment, not the child manager, to replace
                    // trips_container.
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.trips_container, fragment,"paradas_trip_fragment_tag");
                    // The answer may come while the screen is stopped and its state saved.
                    fragmentTransaction.commitAllowingStateLoss();

                    // On the initial load the container keeps the visibility the layout gives it;
                    // after a button press it is made visible.
                    if(botonpulsado)
                        ParadasLineaFragmentTripsContainer.setVisibility(View.VISIBLE);
                    Log.i(TAG, "getParadasTrip success");

                    if(limpiarMapa == false && myMap != null) {
                        myMap.clear();
                        limpiarMapa = true;
                    }

                    if(myMap != null) {
                        for(ParadaTrip parada: paradas){

                            int icon = R.drawable.puntobus;
                            // The train icon is used only when the agency id is the string "21";
                            // every other agency gets the bus icon.
                            if(mAgencyId.equals("21"))
                                icon = R.drawable.puntotren;

                            Marker marker = myMap.addMarker(new MarkerOptions()
                                    .title(parada.getParada_name())
                                    .snippet(parada.getParada_desc())
                                    .position(new LatLng(Double.parseDouble(parada.getParada_lat()),Double.parseDouble(parada.getParada_lon())))
                                    .icon(BitmapDescriptorFactory.fromResource(icon)));

                            // Markers from earlier trips stay in the map and in allMarkersMap,
                            // because the map is cleared only once.
                            allMarkersMap.put(marker, parada.getStop_id());
                        }
                    }
                }

            }
            @Override
            public void onFailure(@NonNull Call<List<ParadaTrip>> call, Throwable t) {
                if (!isAdded()) return;
                // Log error here since request failed
                progressDialog2.dismiss();
                Log.e(TAG, "Error al llamar a getParadasTrip "+ t.getMessage());
                Toast.makeText(getContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnParadasLineaOnlineInteractionListener {
        void onFragmentParadasLineaOnlineInteraction(String stopa_id, String stop_rel);
    }


    /**
     * Hides this instance's trip container.
     */
    public void cerrarTripFragment() {
        // Only hides the container. The trip fragment stays in place, and botonpulsado stays true,
        // so the next trip response shows it again.
        Log.i(TAG, "onFragmentParadasTripInteraction");
        ParadasLineaFragmentTripsContainer.setVisibility(View.GONE);
    }

    public View getItemList(){
        // Gives the first row currently laid out, which after scrolling need not be item 0, or
        // null when the list has no children.
        return this.recyclerView.getChildAt(0);
    }
    public View getMap(){
        return this.mapContainer;
    }

    // Listener para mover el mapa con animacion
    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            // Acts only while the map is hidden (weight 0) and the list is scrolled to its first
            // item.
            if(tamMapa == 0 && ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        posy = event.getRawY();
                        move = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, " move "+move+ " posy2 "+posy2+" posy "+posy);
                        // posy2 is logged before it is updated, so the log shows the previous
                        // release position.
                        posy2 = event.getRawY();
                        if( move == true){
                            // Screen Y grows downward, so a release lower than the press is a
                            // downward swipe, and it brings back the 0.33/0.66 split.
                            if(posy2 > posy) {
                                tamLista = 0.66f;
                                tamMapa  = 0.33f;
                                setParamsAnimated(tamMapa, tamLista);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The flag is set on any move and cleared on ACTION_DOWN, so a plain tap
                        // does not count as a swipe.
                        move = true;
                        break;
                    default:
                        break;
                }
            }
            // Returning false leaves the event to the RecyclerView, so normal scrolling still
            // works.
            return false;
        }};

    private void setParamsAnimated(Float tamMapa, Float tamList) {
        // Starts from the weights currently in paramMap and paramLista, so a call during a running
        // animation continues from the in-between values. The first call needs setParams to have
        // run.
        final ValueAnimator mapAnimator = ValueAnimator.ofFloat(paramMap.weight, tamMapa); // mapHeight
        mapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentHeightValue = (Float)valueAnimator.getAnimatedValue();
                // New LayoutParams are set on each frame so the parent lays out the view again
                // with the updated weight.
                paramMap  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,currentHeightValue);
                mapContainer.setLayoutParams(paramMap);
            }
        });
        final ValueAnimator listAnimator = ValueAnimator.ofFloat(paramLista.weight, tamList); // listheight
        listAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentHeightValue = (Float)valueAnimator.getAnimatedValue();
                paramLista  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,currentHeightValue);
                recyclerView.setLayoutParams(paramLista);
            }
        });
        // Both weights move together over 1000 ms, so during the animation the split always adds
        // up to the same total.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mapAnimator, listAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

}
