/*
 * Shows the lines that serve one stop, next to a map of that stop. onCreate starts a Retrofit
 * request for the stop's lines and shows a progress dialog. The answer fills a RecyclerView, and a
 * tap on a row is passed to the host activity with the transport kind turned into a number. A
 * child SupportMapFragment and the list share the screen height by layout weights. The expand and
 * collapse buttons step those weights with a one-second animation, and a downward drag at the top
 * of the list brings a hidden map back. setMarkerOnMap can arrive before the map is ready, so the
 * stop is stored and onMapReady draws it later.
 */
package com.telrotec.attgmugi.fragments;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.LineasOnlineReyclerListAdapter;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.model.LineaOnline;
import com.telrotec.attgmugi.utils.DividerItemDecoration;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements both the map callback and the adapter's click listener, so the same instance goes to
 * getMapAsync and to every adapter it builds.
 */
public class LineasParadaFragmentOnline extends Fragment implements OnMapReadyCallback, LineasOnlineReyclerListAdapter.RecyclerViewClickListener {

    private static final String TAG = LineasParadaFragmentOnline.class.getSimpleName();
    private Context context;
    private GoogleMap myMap;
    /**
     * Together with the next two fields, this holds the stop given to setMarkerOnMap, so
     * onMapReady can draw it if the map was not ready yet.
     */
    private LatLng posicion;
    private String nombreParada;
    private String iconoTipoTransporte;
    /**
     * Set to true only in setMarkerOnMap when no map exists yet; nothing sets it back to false.
     */
    private boolean pintarParada;
    private final static String PARADA_ID = "paradaId";
    /**
     * Target weights of the map and the list, out of a total of 1. Being boxed, they stay null
     * until onActivityCreated or a button sets them.
     */
    private Float tamMapa;
    private Float tamLista;
    /**
     * Raw screen Y of the last ACTION_DOWN and ACTION_UP in the touch listener; a larger up value
     * means the finger moved down.
     */
    private float posy= 0;
    private float posy2= 0;
    /**
     * Set on ACTION_MOVE and cleared on ACTION_DOWN, so only a drag counts as a swipe.
     */
    private boolean move=false;

    private ProgressDialog progressDialog;
    /**
     * The pending request, kept so onDestroy can cancel it.
     */
    private Call<List<LineaOnline>> linea;
    private String mParadaId;
    private OnLineasParadaOnlineInteractionListener mListener;
    /**
     * Null until the first answer that has a body; each such answer replaces it.
     */
    private LineasOnlineReyclerListAdapter adapter;
    private MugiApi mugiapi;
    private ImageButton expandir;
    private ImageButton contraer;
    private FrameLayout mapContainer;
    private RecyclerView recyclerView;
    private LinearLayout.LayoutParams paramMap;
    /**
     * Current params of the map frame and the list. setParamsAnimated starts from their weights,
     * so setParams must run before any button press.
     */
    private LinearLayout.LayoutParams paramLista;
    private SupportMapFragment mapFragment;

    /**
     * The same object as this, captured so the anonymous Callback can hand the fragment to the
     * adapter as its click target.
     */
    LineasOnlineReyclerListAdapter.RecyclerViewClickListener myListener;

    //Constructor vacio obligatorio
    public LineasParadaFragmentOnline() {
    }

    //Metodo creador, se le pasa el paramObligatorio
    //y devuelve una nueva instancia
    public static LineasParadaFragmentOnline newInstance(String paradaId) {
        // The stop id travels in the arguments Bundle, so it comes back with a recreated fragment,
        // and onCreate reads it from there.
        LineasParadaFragmentOnline fragment = new LineasParadaFragmentOnline();
        Bundle args = new Bundle();
        args.putString(PARADA_ID, paradaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the Retrofit callbacks, the touch handling and setMarkerOnMap
        // all use it.
        context = getContext();

        //Creamos el objeto http client que nos permite registrar las peticiones al servidor en el Log
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);

        //Creamos el adaptador y lo preparamos para retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        //Creamos una instancia de la api con el adaptador retrofit
        mugiapi = retrofit.create(MugiApi.class);

        // Without arguments, mParadaId stays null and is passed to the request as it is.
        if (getArguments() != null) {
            mParadaId = getArguments().getString(PARADA_ID);
        }
        myListener = this;
        // Started in onCreate, so loading overlaps the creation of the view and the map.
        getLineasParada();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lineas_parada_online, container, false);

        mapContainer = view.findViewById(R.id.frame_Map);
        recyclerView = (RecyclerView) view.findViewById(R.id.lista_lineas);

        // El tamaño del RecyclerView es fijo
        recyclerView.setHasFixedSize(true);

        //Creamos el administrador de layout y lo colocamos al RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setLayoutManager(mLayoutManager);
        // The listener returns false, so the list still scrolls and takes clicks while the
        // listener watches for a downward drag.
        recyclerView.setOnTouchListener(listener);

        //Colocamos al RecyclerView el adaptador de las lineas, si ya se ha creado
        recyclerView.setAdapter(adapter);



        expandir = view.findViewById(R.id.btn_expander);
        contraer = view.findViewById(R.id.btn_contraer);

        expandir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press makes the map larger by one step. A weight below 0.33 goes to
                // 0.33/0.66, exactly 0.33 goes to 0.66/0.33, and anything else goes to 1/0. For
                // example, the starting 0.33 becomes 0.66 for the map.
                paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();

                if(paramMap.weight < 0.33f){
                    tamMapa=0.33f;
                    tamLista=0.66f;
                }else if(paramMap.weight==0.33f) {
                    tamMapa=0.66f;
                    tamLista=0.33f;
                }else {
                    tamMapa=1.0f;
                    tamLista=0.0f;
                }
                // The targets are also kept in the fields, so they are what onSaveInstanceState
                // saves and what the touch listener checks.
                setParamsAnimated(tamMapa,tamLista);
            }
        });
        contraer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press makes the map smaller by one step. A weight of 0.33 or less hides the
                // map and shows the mostrar_mapa message, exactly 0.66 goes to 0.33, and anything
                // else, such as a full map, goes to 0.66.
                paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
                if(paramMap.weight <=0.33f){
                    tamMapa=0.0f;
                    tamLista=1.0f;
                    Toast toast = Toast.makeText(context,R.string.mostrar_mapa,Toast.LENGTH_LONG);
                    toast.show();
                }else if(paramMap.weight==0.66f) {
                    tamMapa=0.33f;
                    tamLista=0.66f;
                }else {
                    tamMapa=0.66f;
                    tamLista=0.33f;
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
            // A host that does not implement the interface fails here when the fragment is
            // attached, not on the first click.
            mListener = (OnLineasParadaOnlineInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still pending when the screen goes is dropped, with its dialog.
        linea.cancel();
        progressDialog.dismiss();
    }

    public interface OnLineasParadaOnlineInteractionListener {
        void onFragmentLineasParadaOnlineInteraction(String idLinea, int idTranportName, String idcompany_name);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A fixed default position, used for the first camera move and a titled marker before any
        // stop is known.
        LatLng attg = new LatLng(43.3132631, -1.9817119);

        // Without either location permission only the my-location layer stays off.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // 13 is the zoom level used for every camera move in this class.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(attg, 13));
        googleMap.addMarker(new MarkerOptions().title("Mugi ATTG").position(attg));
        myMap = googleMap;
        // Draws a stop stored by setMarkerOnMap while there was no map yet. The map is not cleared
        // here, so the default marker stays next to it.
        if(pintarParada){
            BitmapDescriptor unicono;
            // Any kind other than "bus" gets the train icon.
            if (iconoTipoTransporte.equals("bus")) {
                unicono = BitmapDescriptorFactory.fromResource(R.drawable.puntobus);
            } else {
                unicono = BitmapDescriptorFactory.fromResource(R.drawable.puntotren);
            }
            myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 13));
            myMap.addMarker(new MarkerOptions().title(nombreParada).icon(unicono).position(posicion));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");

        // Restores the weights saved in onSaveInstanceState; on first creation the list gets 0.66
        // and the map 0.33.
        if (savedInstanceState != null) {
            tamMapa = savedInstanceState.getFloat("tamMapa");
            tamLista = savedInstanceState.getFloat("tamLista");
        } else {
            tamLista = 0.66f;//lista
            tamMapa = 0.33f;//mapa
        }

        // Besides applying the weights, this fills paramMap and paramLista, which the buttons and
        // the animation read.
        setParams(tamMapa, tamLista);

        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation the child manager may already hold the map fragment, so a new one is
        // added only when none is found.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit();

        }
        // The callback comes later; until then myMap is null and setMarkerOnMap only stores the
        // stop.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the last target weights, not a value from partway through an animation.
        outState.putFloat("tamMapa", tamMapa);
        outState.putFloat("tamLista", tamLista);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks again for the map when no earlier callback stored it yet.
        if (myMap == null) {
            mapFragment.getMapAsync(this);
        }
    }


    /**
     * A height of 0 with a weight makes the LinearLayout split its height by weight: 0.33 and 0.66
     * give about a third and two thirds.
     */
    private void setParams(Float tamMapa, Float tamLista) {
        paramMap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, tamMapa);
        paramLista = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, tamLista);

        mapContainer.setLayoutParams(paramMap);
        recyclerView.setLayoutParams(paramLista);
    }

    //Metodo para obtener las lineas de la parada desde la api
    //y pintarlas en la reyclerview
    public void getLineasParada() {
        // This needs the context captured in onCreate. The dialog stays up until the request
        // answers or fails, or the screen goes.
        progressDialog = ProgressDialog.show(context, getResources().getString(R.string.espere), getResources().getString(R.string.obteniendo_parada), true);
        Log.i(TAG, "parada a buscar " + mParadaId);

        // The Call is stored in linea before it is enqueued, so onDestroy can cancel it.
        linea = mugiapi.getLineasParadas(mParadaId);
        linea.enqueue(new Callback<List<LineaOnline>>() {
            @Override
            public void onResponse(Call<List<LineaOnline>> call, Response<List<LineaOnline>> response) {
                //Si la peticion devuelve datos cargamos el adaptador con las respuestas
                //obtenidas y lo colocamos al RecyclerView
                List<LineaOnline> respuesta = response.body();

                if (respuesta == null) {
                    progressDialog.dismiss();
                    Log.i(TAG, "sin datos");
                    Toast toast = Toast.makeText(context, R.string.no_datos_lineas_parada, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    progressDialog.dismiss();
                    // A new adapter for each answer, with this fragment, through myListener, as
                    // the click target.
                    adapter = new LineasOnlineReyclerListAdapter(respuesta, myListener);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<List<LineaOnline>> call, Throwable t) {
                // Cancelled in onDestroy: the screen is gone and nothing failed.
                if (call.isCanceled()) {
                    return;
                }
                // Any other failure, such as a network or conversion error, dismisses the dialog
                // and shows a short connection-error toast.
                progressDialog.dismiss();
                Log.e(TAG, "Error al obtener los datos en parada " + mParadaId + " error " + t.getMessage());

                Toast toast = Toast.makeText(context, R.string.error_conexion, Toast.LENGTH_SHORT);
                toast.show();
            }
        });


    }

    // Cuando no se ha creado el mapa se guarda la parada para pintarla cuando este listo.
    public void setMarkerOnMap(LatLng latLon, String name, String tipoTransporte) {
        Log.i(TAG, "setMarkerOnMap , latlon " + latLon + " name " + name+"tipotrans "+tipoTransporte);
        posicion = latLon;
        nombreParada = name;
        iconoTipoTransporte = tipoTransporte;
        // With a ready map, clear removes every marker, including the default one from onMapReady,
        // before the new stop is drawn at zoom 13.
        if (myMap != null) {
            BitmapDescriptor unicono;

            if (iconoTipoTransporte.equals("bus")) {
                unicono = BitmapDescriptorFactory.fromResource(R.drawable.puntobus);
            } else {
                unicono = BitmapDescriptorFactory.fromResource(R.drawable.puntotren);
            }

            myMap.clear();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                myMap.setMyLocationEnabled(true);
            }
            myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 13));
            myMap.addMarker(new MarkerOptions().title(nombreParada).icon(unicono).position(posicion));
        }else{
            // Without a map only the flag is set; onMapReady later reads it together with
            // posicion, nombreParada and iconoTipoTransporte.
            Log.i(TAG, "mapa nulo");
            pintarParada=true;
        }

    }

    //Metodo implementado de la interfaz RecyclerViewClickListener que avisa a la actividad
    //de la linea pulsada y su tipo de transporte
    @Override
    public void recyclerViewListClicked(LineaOnline unaLinea) {
        int idTipoTransporte;
        // Only "tren" maps to 1; every other kind, "bus" included, is sent as 0.
        if (unaLinea.getTransporte().equals("tren")) {
            idTipoTransporte = 1;
        } else {
            idTipoTransporte = 0;
        }
        mListener.onFragmentLineasParadaOnlineInteraction(unaLinea.getLinea_id(), idTipoTransporte,
                unaLinea.getAgency_id());
    }

    public View getItemList(){
        // Returns the first child currently laid out, which is not always item 0 of the data, or
        // null when the list shows no rows.
        return recyclerView.getChildAt(0) ;
    }

    public View getMap(){
        // Returns the frame that holds the map, not the GoogleMap.
        return mapContainer;
    }


    private void setParamsAnimated(Float tamMapa, Float tamLista) {
        // Starts from the weight now in paramMap, so the animation moves from the split that is on
        // screen now.
        ValueAnimator anim1 = ValueAnimator.ofFloat(paramMap.weight,tamMapa);
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val =(Float)animation.getAnimatedValue();
                // A new params object with setLayoutParams on every frame makes the LinearLayout
                // lay the two views out again.
                paramMap= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, val);
                mapContainer.setLayoutParams(paramMap);

            }
        });

        ValueAnimator anim2 = ValueAnimator.ofFloat(paramLista.weight,tamLista);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val =(float)animation.getAnimatedValue();
                paramLista = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, val);
                recyclerView.setLayoutParams(paramLista);

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // Both animations share the same duration and timing, so the two weights add up to about 1
        // throughout. For example, 0.33/0.66 going to 0.66/0.33 passes through about 0.5/0.5.
        animatorSet.playTogether(anim1,anim2);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    // Con el mapa oculto y la lista al principio, deslizar hacia abajo vuelve a mostrar el mapa
    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only while the map's target weight is 0 and the first row is visible, so a drag
            // anywhere else just scrolls the list.
            if (tamMapa==0) {
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            posy = event.getRawY();
                            move = false;
                            break;

                        case MotionEvent.ACTION_UP:
                            Log.i(TAG, " move " + move + " posy2 " + posy2 + " posy " + posy);
                            posy2 = event.getRawY();
                            // For example, down at y 500, at least one move, then up at y 700: 700
                            // > 500, so the split goes back to 0.33/0.66. A tap with no move, or
                            // an upward drag, changes nothing.
                            if (move && posy2 > posy) {
                                tamLista = 0.66f;
                                tamMapa = 0.33f;
                                setParamsAnimated(tamMapa, tamLista);
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            move = true;
                            break;
                    }
                }
            }
            // Returning false leaves every event to the RecyclerView for scrolling and clicks.
            return false;
        }
    };

}
