/*
 * Lets the user pick a trip origin and destination on a map and requests alternative transit
 * routes between them. Each end can come from intent extras, a Places autocomplete field, the
 * device location turned into an address by FetchAddressIntentService, a saved place read from the
 * content provider, or a single map tap. The shared flag origenOdestino decides which end the next
 * input fills. The input paths store the point, redraw the markers and call calcularRuta, which
 * sends a request only once both ends exist and no search is running; the spinners and the date
 * and time pickers change the request options and recompute too. Found routes are drawn as
 * coloured polylines and can be listed in RutasFragment, which takes the map's container while a
 * back-stack listener hides the planning controls.
 */
package com.telrotec.attgmugi.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.IconoTextoSpinnerAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.fragments.RutasFragment;
import com.telrotec.attgmugi.fragments.TimePickerFragment;
import com.telrotec.attgmugi.model.IconoTexto;
import com.telrotec.attgmugi.services.FetchAddressIntentService;
import com.telrotec.attgmugi.utils.Constants;
import com.telrotec.directions.AbstractRouting;
import com.telrotec.directions.Route;
import com.telrotec.directions.Routing;
import com.telrotec.directions.RoutingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Serves as the map-ready, routing, time-picker, date-picker and route-list callback target
 * itself, so every asynchronous result comes back to this one instance and reads or writes the
 * same fields.
 */
public class PlanificadorActivity extends BaseActivity implements OnMapReadyCallback,
        RoutingListener, TimePickerFragment.OnTimeGet, DatePickerDialog.OnDateSetListener,RutasFragment.OnRutasFragmentInteractionListener {

    /**
     * Used both as the log tag and as the single-use id of the showcase sequence in
     * presentShowcaseSequence.
     */
    protected static final String TAG = PlanificadorActivity.class.getSimpleName();

    /**
     * Null until onMapReady runs; pintarorigenDestino, onRoutingSuccess and onLocationChanged
     * dereference it, so they depend on the map having loaded first.
     */
    private GoogleMap mMap;

    /**
     * Route endpoints; calcularRuta sends nothing while either of them is null.
     */
    private LatLng origen;
    private LatLng destino;
    /**
     * Lines of the last drawn result set, kept so onRoutingSuccess can remove them before drawing
     * the next set.
     */
    private ArrayList<Polyline> polylines;
    private AutocompleteSupportFragment mAutocompleteViewOrigen;
    private AutocompleteSupportFragment mAutocompleteViewDestino;

    /**
     * Last text delivered by the address service, which is either an address or the service's
     * error message.
     */
    protected String mAddressOutput;

    private Button botonPlanificador;
    private Spinner spinnerRutas;
    private Spinner spinnerTransporte;
    private RelativeLayout spinnerHoras;
    private RelativeLayout spinnerDias;
    private TextView horaSalida;
    private TextView diaSalida;

    /**
     * Saved places, queried once in fillData and closed in onDestroy; EscogerFavoritos hands it to
     * its list dialog and repositions it on each choice.
     */
    private Cursor sitiosCursor;

    private FragmentManager manager;

    private ImageView opcionesOrigen;
    private ImageView opcionesDestino;
    private RelativeLayout selectotes;

    private ProgressDialog progressDialog;

    /**
     * Null means no route preference is sent; the route-type spinner sets it.
     */
    private AbstractRouting.TransitRoutePreference transitRoute;
    /**
     * Set by the transport spinner and passed as is to every routing request built in
     * calcularRuta.
     */
    private AbstractRouting.TransitMode transitMode;

    private static final LatLngBounds BOUNDS_ATTG_MUGI = new LatLngBounds(new LatLng(43, -2), new LatLng(43.3, -1.72));

    /**
     * Result of the last successful search, handed to RutasFragment by mostrarRutas.
     */
    private ArrayList<Route> misRutas;

    /**
     * Colour resources cycled over the drawn routes by route index modulo the array length.
     */
    private int colors[] = {R.color.blue_light, R.color.blue, R.color.blue_high, R.color.blue_dark};

    /**
     * Picked departure date as DatePickerDialog reports it, with a zero-based month; dia stays 0
     * until a date is picked, which getTime reads as today.
     */
    private int anio;
    private int mes;
    private int dia;
    /**
     * Picked departure time as text in H:MM or HH:MM form; empty until the time picker reports
     * one.
     */
    private String hora;
    /**
     * 0 asks for no particular departure time. getTime sets it to milliseconds and then returns
     * seconds, and both of its callers store that returned seconds value back here before
     * calcularRuta sends it.
     */
    private long tiempoUTC = 0;

    /**
     * True from onRoutingStart until success or failure, so calcularRuta does not start
     * overlapping requests.
     */
    private boolean buscandoRuta = false;
    /**
     * Selects which end the next location input fills: false for the origin, true for the
     * destination. Touching an autocomplete field, choosing in the options dialog, the intent
     * extras and onMapReady all change it.
     */
    private boolean origenOdestino = false;
    /**
     * setOrigen and setDestino record which ends the intent supplied; onMapReady reads them to
     * decide what to draw and look up first.
     */
    private boolean setOrigen = false;
    private boolean setDestino = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planificador);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);

        // Clearing the departure choice makes getTime fall back to no departure time until a
        // picker is used.
        anio = 0;
        mes = 0;
        dia = 0;
        hora = "";

        // The Handler is created here on the main thread, so address results from the service are
        // handled on the UI thread.
        mResultReceiver = new AddressResultReceiver(new Handler());
        mAddressRequested = true;

        opcionesOrigen = findViewById(R.id.opciones_origen);
        opcionesDestino = findViewById(R.id.opciones_destino);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("com.telrotec.attgmugi.LOCATION_DATA_EXTRA")) {
                // A passed location becomes the origin at once; the origin/destination extra
                // checked next can replace it with its own point.
                mLastLocation = bundle.getParcelable("com.telrotec.attgmugi.LOCATION_DATA_EXTRA");
                if(mLastLocation != null){
                    origen = getLatLng(mLastLocation);
                    setOrigen = true;
                }
            }
            // The "origen/Destino" extra decides which end the passed "latlon" fills. Any value
            // other than "origen" is treated as the destination and switches later input to the
            // destination field; onMapReady switches it back while it looks up a passed origin.
            if(bundle.containsKey("origen/Destino")){
                if(bundle.getString("origen/Destino").equals("origen")){
                    origen = bundle.getParcelable("latlon");
                    setOrigen = true;
                }
                else{
                    destino = bundle.getParcelable("latlon");
                    setDestino = true;
                    origenOdestino = true;
                }
            }
        }
        polylines = new ArrayList<>();


        botonPlanificador = findViewById(R.id.boton_planificador);
        selectotes = findViewById(R.id.selectores);

        // This manager hosts the map fragment and, later, the routes list in the same R.id.myMap
        // container.
        manager = getSupportFragmentManager();
        //manejador del backstack para ocultar la UI cuando haya rutas sugeridas.
        manager.addOnBackStackChangedListener(

                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        Log.i(TAG,"onBackStackChanged");
                        // Whatever fragment now occupies the map container decides the UI: the
                        // route list hides the planning controls and anything else shows them, so
                        // popping the back stack brings them back.
                        Fragment primaryFrag = getSupportFragmentManager()
                                .findFragmentById(R.id.myMap);
                        if(primaryFrag instanceof RutasFragment){
                            ocultarUI();
                        }
                        else{
                            mostrarUI();
                        }
                    }
                });

        // Route-type options; onItemSelectedListener maps them back by comparing their text with
        // the same string resources, so these labels must match those checks.
        List<IconoTexto> items1 = new ArrayList<>(3);
        items1.add(new IconoTexto(getResources().getString(R.string.mejor_ruta), R.drawable.ruta));
        items1.add(new IconoTexto(getResources().getString(R.string.menos_trasbordos), R.drawable.ruta));
        items1.add(new IconoTexto(getResources().getString(R.string.caminar_menos), R.drawable.ruta));
        spinnerRutas = findViewById(R.id.tipo_ruta_spinner);

        spinnerRutas.setAdapter(new IconoTextoSpinnerAdapter(this, items1));
        spinnerRutas.setOnItemSelectedListener(onItemSelectedListener);

        // Transport options, matched back to a TransitMode by their text in
        // onItemSelectedListener.
        List<IconoTexto> items2 = new ArrayList<>(3);
        items2.add(new IconoTexto(getResources().getString(R.string.ambos), R.drawable.picker_ambos));
        items2.add(new IconoTexto(getResources().getString(R.string.bus), R.drawable.picker_bus));
        items2.add(new IconoTexto(getResources().getString(R.string.tren), R.drawable.picker_tren));
        spinnerTransporte = findViewById(R.id.tipo_transporte_spinner);

        spinnerTransporte.setAdapter(new IconoTextoSpinnerAdapter(this, items2));
        spinnerTransporte.setOnItemSelectedListener(onItemSelectedListener);

        horaSalida = findViewById(R.id.hora_salida_spinner);
        diaSalida = findViewById(R.id.dia_salida_spinner);

        spinnerDias = findViewById(R.id.selector_dia);
        // Opens a date picker preset to today; the chosen date comes back through onDateSet on
        // this activity.
        spinnerDias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(PlanificadorActivity.this,PlanificadorActivity.this, year, month, day);
                datePickerDialog.show();
            }
        });

        spinnerHoras = findViewById(R.id.selector_hora);
        spinnerHoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TimePickerFragment reports the chosen time back through timeGetted.
                TimePickerFragment timePicker = new TimePickerFragment();
                timePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });

        // The map loads asynchronously, so onMapReady runs after onCreate has finished.
        setUpMapIfNeeded();

        if (savedInstanceState != null) {
            // Only the two endpoints are restored; the flags, departure choice and routes start
            // fresh.
            updateFromBundle(savedInstanceState);
        }

        // The saved-places cursor has to exist before the options dialog can offer favourites.
        fillData();
        // Places is initialised before the autocomplete fragments from the inflated layout are
        // configured.
        initPlaces();

        }
    /**
     * Configures both autocomplete fragments: hides their search icon, shrinks the input text,
     * sets hints and requests only address and coordinates. Touching either input records which
     * end is being edited, so the place result later lands in the matching field.
     */
    private void initPlaces(){
        // Initialize the SDK
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.google_maps_key));
        }
        mAutocompleteViewOrigen = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_places_origen);

        mAutocompleteViewOrigen.getView().findViewById(R.id.places_autocomplete_search_button).setVisibility(View.GONE);

        EditText etPlace = (EditText) mAutocompleteViewOrigen.getView().findViewById(R.id.places_autocomplete_search_input);
        etPlace.setTextSize(14);

        etPlace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the field still reacts to it
                // normally.
                origenOdestino = false;

                return false;
            }
        });

        mAutocompleteViewOrigen.setHint(getString(R.string.autocomplete_hint_origen));
        // Only address and coordinates are requested, which is all onActivityResult reads from the
        // returned place.
        mAutocompleteViewOrigen.setPlaceFields(Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG));


        mAutocompleteViewDestino = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_places_destino);

        mAutocompleteViewDestino.getView().findViewById(R.id.places_autocomplete_search_button).setVisibility(View.GONE);

        EditText etPlace2 = (EditText) mAutocompleteViewDestino.getView().findViewById(R.id.places_autocomplete_search_input);
        etPlace2.setTextSize(14);

        etPlace2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                origenOdestino = true;

                return false;
            }
        });

        mAutocompleteViewDestino.setHint(getString(R.string.autocomplete_hint_destino));
        mAutocompleteViewDestino.setPlaceFields(Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG));
    }


    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {

            // Any successful result carrying data is read as an autocomplete place, whatever the
            // request code; origenOdestino, set when a field was touched, picks which end it
            // fills.
            Place place = Autocomplete.getPlaceFromIntent(data);
            if (place != null) {
                Log.i(TAG, place.toString());
                if (origenOdestino) {
                    mAutocompleteViewDestino.setText(place.getAddress());
                    destino = place.getLatLng();
                } else {
                    mAutocompleteViewOrigen.setText(place.getAddress());
                    origen = place.getLatLng();
                }
                pintarorigenDestino();
                calcularRuta();
            }
        }
    }

    /**
     * Logs whether mGoogleApiClient is connected and starts a connection when it is not; the view
     * argument is not read.
     */
    public void verEstado(View v){
        if(mGoogleApiClient.isConnected()){
            Log.i(TAG, "conectado");

        }
        else{
            Log.i(TAG, "desconectado");
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // With no origin or destination passed in, the map opens on a fixed point with a titled
        // marker. The location layer is only enabled with a location permission. Without one the
        // method returns early, keeping the map for the points chosen later.
        if(!setDestino && !setOrigen){
            LatLng l_estoy_aqui = new LatLng(43.312986, -1.981929);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mMap = googleMap;
                return;
            }
            // Reached only after the permission check above, which this call requires.
            googleMap.setMyLocationEnabled(true);

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l_estoy_aqui, 13));

            googleMap.addMarker(new MarkerOptions().title("Oficina Central").snippet(getResources().getString(R.string.oficinas_attg)).position(l_estoy_aqui));
        }
        else{
            // Makes sure the API client is connected before the address lookup started below.
            verEstado(getCurrentFocus());
            googleMap.clear();

            MarkerOptions options = new MarkerOptions();
            if(setOrigen) {
                options.position(origen);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_blue));
                googleMap.addMarker(options);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origen, 14));
                // Copies the point into mLastLocation, which startIntentService sends for address
                // lookup.
                setLastLocation(origen);
                // The address found names the origin, even when a destination was passed too.
                origenOdestino = false;
            }
            else{
                options.position(destino);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_green));
                googleMap.addMarker(options);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destino, 14));
                setLastLocation(destino);

            }
            // The address found is written by AddressResultReceiver into the field chosen by
            // origenOdestino.
            startIntentService();
            // Requests routes only when both ends were passed; with one end it does nothing.
            calcularRuta();

        }

        // Assigned last, so other code sees the map only after the first drawing here is done.
        mMap = googleMap;
    }
    /**
     * Each location update recentres the map at zoom 13 and adds another marker without clearing
     * earlier ones; it relies on mMap already being set by onMapReady.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG,"onLocationChanged");
        LatLng l_estoy_aqui = new LatLng(location.getLatitude(),location.getLongitude());

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l_estoy_aqui, 13));

        mMap.addMarker(new MarkerOptions().title(getResources().getString(R.string.estas_aqui)).position(l_estoy_aqui));

        // The base class handling runs after the map has been updated.
        super.onLocationChanged(location);
    }

    /**
     * mMap is still null when onCreate calls this, so a new map fragment goes into the container
     * there and this activity is registered for onMapReady.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {

            SupportMapFragment mapFragment = SupportMapFragment.newInstance();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.myMap, mapFragment, "map");

            // Commit the transaction
            transaction.commit();
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Arms the map for one tap: the next tap becomes the origin or destination per origenOdestino,
     * then the listener removes itself, so each map choice from selectDataMode takes exactly one
     * tap. Nothing happens if the map has not loaded.
     */
    private void setUpMap() {
        if (mMap != null) {
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    verEstado(getCurrentFocus());
                    // Clears every marker and route line; the other end's marker is not redrawn
                    // here, only later by pintarorigenDestino after a successful search.
                    mMap.clear();

                    MarkerOptions options = new MarkerOptions();

                    if(!origenOdestino){
                        // Setting the position of the marker
                        origen = point;

                        options.position(origen);

                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_blue));
                        mMap.addMarker(options);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
                        setLastLocation(origen);
                    }
                    else{
                        destino = point;

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(destino);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_green));
                        mMap.addMarker(markerOptions);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
                        setLastLocation(destino);
                    }
                    // Looks up the address of the tapped point, which AddressResultReceiver writes
                    // into the matching field.
                    startIntentService();
                    calcularRuta();
                    // Removing the listener makes the tap one-shot; another tap needs another
                    // choice in the options dialog.
                    mMap.setOnMapClickListener(null);
                }
            });
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                }
            });
        }
    }


    /**
     * Click handler that opens the list of the last found routes.
     */
    public void botonPulsado(View v){
        mostrarRutas();
    }



    /**
     * Sends a transit request for alternative routes when both ends are set and no search is
     * running; results come back through the RoutingListener callbacks here, and onRoutingSuccess
     * or onRoutingFailure closes the progress dialog shown below.
     */
    public void calcularRuta() {
        // buscandoRuta is only set in onRoutingStart, so the guard covers requests the listener
        // has already reported as started.
        if(origen != null && destino != null && !buscandoRuta) {
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.espere),
                    getResources().getString(R.string.obteniendo_ruta), true);

            Log.i(TAG, "antes de el idioma");
            // Maps the device language to the request language: es, fr and en pass through and
            // anything else becomes eu, so for example a de locale requests eu.
            Locale locale= getResources().getConfiguration().locale;
            String idioma;
            if(locale.getLanguage().equals("es")){
                idioma = "es";
                Log.i(TAG, "castellano");
            }
            else if(locale.getLanguage().equals("fr")){

                idioma = "fr";
                Log.i(TAG, "frances");
            }
            else if(locale.getLanguage().equals("en")){

                idioma = "en";
                Log.i(TAG, "ingles");
            }
            else{
                idioma = "eu";
                Log.i(TAG, "euskera");
            }
            // The two builders differ only in whether a route preference is sent; null means the
            // best-route option was chosen.
            if(transitRoute == null){
                new Routing.Builder()
                        .travelMode(AbstractRouting.TravelMode.TRANSIT)
                        .withListener(this)
                        .alternativeRoutes(true)
                        .waypoints(origen, destino)
                        .key(getResources().getString(R.string.google_maps_key))
                        .transitMode(transitMode)
                        .departureTime(tiempoUTC)
                        .language(idioma)
                        .build()
                        .execute();
            }
            else{
                new Routing.Builder()
                        .travelMode(AbstractRouting.TravelMode.TRANSIT)
                        .withListener(this)
                        .alternativeRoutes(true)
                        .waypoints(origen, destino)
                        .key(getResources().getString(R.string.google_maps_key))
                        .transitMode(transitMode)
                        .transitRoutePreference(transitRoute)
                        .departureTime(tiempoUTC)
                        .language(idioma)
                        .build()
                        .execute();
            }

        }
    }


    @Override
    public void onRoutingFailure() {

        // Closes the dialog from calcularRuta and frees the guard so a later change of input can
        // retry.
        progressDialog.dismiss();
        buscandoRuta = false;
        Toast.makeText(this, R.string.error_operacion, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRoutingStart() {
        // Blocks further calcularRuta calls until this search succeeds or fails.
        buscandoRuta = true;
    }


    @Override
    public void onRoutingSuccess(ArrayList<Route> misRutas, int shortestRouteIndex) {
        // Redrawing the markers clears the map, which also removes any earlier route lines, before
        // the new ones are added.
        pintarorigenDestino();
        progressDialog.dismiss();
        // Centres on the origin while keeping the zoom of 14 that pintarorigenDestino just set.
        CameraUpdate center = CameraUpdateFactory.newLatLng(origen);
        mMap.moveCamera(center);

        // Kept for mostrarRutas; the parameter shadows the field of the same name.
        this.misRutas = misRutas;

        // Lines from the earlier result are removed explicitly as well, then the list is replaced
        // with an empty one.
        if (polylines.size() > 0) {
            for (Polyline poly : polylines) {
                poly.remove();
            }
        }

        polylines = new ArrayList<>();
        //add route(s) to the map.
        for (int i = 0; i < misRutas.size(); i++) {

            //cycle through the colors when there are more routes than colors
            int colorIndex = i % colors.length;

            PolylineOptions polyOptions = new PolylineOptions();
            // getColor turns the resource id into a colour value; with five routes, index 4 uses
            // colors[4 % 4], which is colors[0] again.
            polyOptions.color(getResources().getColor(colors[colorIndex]));
            polyOptions.width(10);
            polyOptions.addAll(misRutas.get(i).getPoints());
            Polyline polyline = mMap.addPolyline(polyOptions);
            polylines.add(polyline);
        }

        // Makes the planner button clickable again once a result has arrived.
        botonPlanificador.setClickable(true);
        buscandoRuta = false;
        // An empty result still arrives as a success, so the no-routes message is shown here.
        if(misRutas.size() == 0){
            Toast.makeText(this, R.string.ninguna_rutas, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onRoutingCancelled() {
        Log.i(TAG, "Routing was cancelled.");
    }


    /**
     * Replaces the map in its container with a RutasFragment built from the last routes and adds
     * the change to the back stack, so Back returns to the map and the back-stack listener hides
     * or shows the planning controls to match. With no routes it only shows a message.
     */
    public void mostrarRutas(){

        if(misRutas != null && misRutas.size() > 0){
            Log.i(TAG,"mostrarRutas");

            RutasFragment newFragment = RutasFragment.newInstance(misRutas);

            FragmentTransaction transaction = manager.beginTransaction();

            // Replace the map with the routes list
            transaction.replace(R.id.myMap, newFragment, "rutas");
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        }
        else{
            Toast.makeText(this, R.string.ninguna_rutas, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the departure instant from the picked date and time; no time means 00:00 and no date
     * means today. Stores milliseconds in tiempoUTC and returns that value divided by 1000; with
     * neither picked it stores 0 and returns 0.
     */
    private long getTime(){
        // A picked time or a picked date alone is enough to produce a departure time.
        if(!hora.isEmpty() || dia != 0){
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Spain"));
            int hour = 0;
            int minute = 0;
            Log.i(TAG,"hora " + hora + " longitud " + hora.length());
            if(!hora.isEmpty()){
                // Four characters means a single-digit hour, for example "9:05"; the added 0 gives
                // "09:05", so the fixed substrings read hour 9 from positions 0-1 and minute 5
                // from positions 3-4.
                if(hora.length() == 4){
                    hora = "0" + hora;
                }
                hour = Integer.parseInt(hora.substring(0,2));
                minute = Integer.parseInt(hora.substring(3,5));
            }
            Calendar currentDay = Calendar.getInstance();
            int diaSis = currentDay.get(Calendar.DAY_OF_MONTH);
            int mesSis = currentDay.get(Calendar.MONTH) + 1;
            int anioSis = currentDay.get(Calendar.YEAR);

            int dd = diaSis;
            int mm = mesSis;
            int aa = anioSis;
            // The picked month is zero-based, so mes+1 here and mm-1 below cancel out; mes 2
            // becomes mm 3 and is set back as 2.
            if(dia != 0){
                dd = dia;
                mm = mes+1;
                aa = anio;
            }
            Log.i(TAG,"tiempo " + aa + " " + mm + " " + dd + " " + hour + " " + minute);
            // Seconds are set to zero, while milliseconds keep whatever the current instant had.
            currentDay.set(aa, mm-1, dd, hour, minute,0);
            // The second calendar only carries the same instant over; its time zone does not
            // change the millisecond value read next.
            calendar.setTimeInMillis(currentDay.getTimeInMillis());
            tiempoUTC = calendar.getTimeInMillis();
        }
        else{
            tiempoUTC = 0;
        }
        // Returns seconds while the field holds milliseconds until the caller assigns the result
        // back to tiempoUTC.
        return tiempoUTC/1000;
    }


    private void updateFromBundle(Bundle savedInstanceState) {
        // Restores the two endpoints saved in onSaveInstanceState; a missing key gives null.
        origen = savedInstanceState.getParcelable("origen");
        destino = savedInstanceState.getParcelable("destino");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("origen", origen);
        outState.putParcelable("destino", destino);
    }

    private void ocultarUI(){
        Log.i(TAG,"ocultarUI");
        // Hidden while the route list is showing; mostrarUI turns exactly these four views back
        // on.
        botonPlanificador.setVisibility(View.GONE);
        selectotes.setVisibility(View.GONE);
        opcionesOrigen.setVisibility(View.GONE);
        opcionesDestino.setVisibility(View.GONE);

    }

    private void mostrarUI(){
        Log.i(TAG,"mostrarUI");
        botonPlanificador.setVisibility(View.VISIBLE);
        selectotes.setVisibility(View.VISIBLE);
        opcionesOrigen.setVisibility(View.VISIBLE);
        opcionesDestino.setVisibility(View.VISIBLE);
    }

    /**
     * Click handler for both options icons: the clicked view's id decides whether the next input
     * fills the origin or destination, then the picked entry is matched by its text to current
     * location, a saved place or a one-tap map pick.
     */
    public void selectDataMode(View v) {
        verEstado(v);
        final CharSequence[] items = {
                getResources().getString(R.string.usar_localizacion),
                getResources().getString(R.string.elije_sitio),
                getResources().getString(R.string.pinchar_mapa)};

        final int id = v.getId();

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PlanificadorActivity.this);
        builderSingle.setTitle(R.string.escoge_metodo_entrada);

        builderSingle.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(id == R.id.opciones_origen){
                    origenOdestino = false;
                }
                else if(id == R.id.opciones_destino){
                    origenOdestino = true;
                }
                // Entries are compared by their displayed text, so the items array and these
                // checks use the same string resources.
                if(items[which].equals(getResources().getString(R.string.usar_localizacion))){
                    usarLocalizacion();
                }
                else if (items[which].equals(getResources().getString(R.string.elije_sitio))) {
                    EscogerFavoritos();
                }
                else if (items[which].equals(getResources().getString(R.string.pinchar_mapa))) {
                    setUpMap();
                }
            }
        });
        builderSingle.show();
    }

    private void usarLocalizacion(){
        updateAddressButton();

    }

    @Override
    protected void startIntentService() {
        // Sends mLastLocation and the receiver to FetchAddressIntentService; callers set
        // mLastLocation first, because the service looks up whatever it holds at this point.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.telrotec.attgmugi.RECEIVER", mResultReceiver);
        intent.putExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", mLastLocation);
        startService(intent);
    }


    @Override
    public void timeGetted(String hora) {
        // Records and shows the picked time, refreshes the departure time and retries routing.
        this.hora = hora;
        horaSalida.setText(hora);
        // getTime returns seconds, so tiempoUTC holds seconds from here on.
        tiempoUTC = getTime();
        calcularRuta();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month arrives zero-based; the label adds 1 for display, so month 0 is shown as 1.
        this.anio = year;
        this.mes = month;
        this.dia = dayOfMonth;
        tiempoUTC = getTime();
        String dias = dayOfMonth + "-" + (month+1) + "-" + year;
        diaSalida.setText(dias);
        calcularRuta();

    }

    //si el usuario decide usar sus sitios favoritos
    private void EscogerFavoritos(){
        // An empty saved-places query ends here with a message instead of an empty dialog.
        if(sitiosCursor.getCount() == 0){
            Toast.makeText(this, R.string.sin_sitios, Toast.LENGTH_SHORT).show();
            return;
        }


        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PlanificadorActivity.this);
        builderSingle.setIcon(R.drawable.logo);
        builderSingle.setTitle(R.string.elije_sitio);

        builderSingle.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            } });
        // setCursor lists one row per saved place, labelled by the nombre column; which is the row
        // position, used to move the cursor back onto the chosen row.
        builderSingle.setCursor(sitiosCursor, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.i(TAG,"which " + which);
                sitiosCursor.moveToPosition(which);

                // Coordinates are stored as text and parsed to doubles; this local destino holds
                // the chosen point whichever end it ends up filling.
                LatLng destino = new LatLng(Double.parseDouble(sitiosCursor.getString(sitiosCursor.getColumnIndexOrThrow("latitud"))),Double.parseDouble(sitiosCursor.getString(sitiosCursor.getColumnIndexOrThrow("longitud"))));
                String address = sitiosCursor.getString(sitiosCursor.getColumnIndexOrThrow("address"));
                if(origenOdestino){
                    mAutocompleteViewDestino.setText(address);
                    PlanificadorActivity.this.destino = destino;
                }
                else{
                    mAutocompleteViewOrigen.setText(address);
                    PlanificadorActivity.this.origen = destino;
                }
                pintarorigenDestino();
                calcularRuta();

            }}, "nombre");
        builderSingle.show();



    }

    /**
     * Queries all saved places once with the columns EscogerFavoritos reads; the cursor stays open
     * until onDestroy.
     */
    private void fillData() {
        // Fields from the database (projection)
        String[] from = new String[] {"_id", "address", "nombre", "tipo_icono", "latitud", "longitud" };

        sitiosCursor = getContentResolver().query(MugiContentProvider.CONTENT_URI_MIS_SITIOS, from, null, null, null);
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor opened in fillData.
        if (sitiosCursor != null) {
            sitiosCursor.close();
        }
        super.onDestroy();
    }

    /**
     * Gets FetchAddressIntentService results on the handler passed in from onCreate.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         *  Receives data sent from FetchAddressIntentService and updates the UI in this activity.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Store the address string
            // or an error message sent from the intent service.
            mAddressOutput = resultData.getString("com.telrotec.attgmugi.RESULT_DATA_KEY");

            // Fill in the field if an address was found.
            if (resultCode == Constants.SUCCESS_RESULT) {
                Log.i(TAG,mAddressOutput);
                // On success the address goes into the field picked by origenOdestino and that end
                // takes the coordinates of mLastLocation, the point that was looked up; any other
                // result code only keeps the text in mAddressOutput.
                if(origenOdestino){
                    mAutocompleteViewDestino.setText(mAddressOutput);
                    destino = getLatLng(mLastLocation);
                }
                else{
                    mAutocompleteViewOrigen.setText(mAddressOutput);
                    origen = getLatLng(mLastLocation);
                }
                pintarorigenDestino();
                calcularRuta();
            }

        }


    }

    @Override
    public void onRutasFragmentInteraction() {
        // Opens the route detail screen and finishes this one, so Back from the detail does not
        // return to the planner.
        Intent intent = new Intent(this,DetalleRutaActivity.class);
        startActivity(intent);
        finish();

    }


    public void verAyuda(View view){
        // Opens the help page in BrowserActivity, choosing the Spanish page for an es locale and
        // the default page for any other.
        Intent i = new Intent(this, BrowserActivity.class);
        Locale locale= getResources().getConfiguration().locale;
        Log.i(TAG,"locale " + locale.getLanguage());
        if(locale.getLanguage().equals("es")){
            i.putExtra("URL","https://www.transit-info.example/index.php/es/");
        }
        else{
            i.putExtra("URL","https://www.transit-info.example/");
        }
        startActivity(i);
    }

    /**
     * Keeps only latitude and longitude of the given location.
     */
    private LatLng getLatLng(Location location){
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Wraps a map point as a Location with a placeholder provider name so it can be sent to the
     * address service.
     */
    private void setLastLocation(LatLng location){
        Location loc = new Location("temp");
        loc.setLatitude(location.latitude);
        loc.setLongitude(location.longitude);
        mLastLocation = loc;
    }

    /**
     * Clears the whole map, route lines included, then draws whichever ends exist and centres at
     * zoom 14 on the origin, or on the destination when there is no origin. Also hides the
     * keyboard left open by the autocomplete fields.
     */
    private void pintarorigenDestino(){
        mMap.clear();
        ocultarTeclado();

        MarkerOptions options = new MarkerOptions();

        if(origen != null) {
            options.position(origen);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_blue));
            mMap.addMarker(options);
        }
        if (destino != null){
            MarkerOptions options2 = new MarkerOptions();
            options2.position(destino);
            options2.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_green));
            mMap.addMarker(options2);
        }
        if(origen != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origen, 14));
        }
        else if(destino != null){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destino, 14));
        }

    }

    private void ocultarTeclado(){
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Shared by both spinners and told apart by the adapter view's id. Each choice maps its text
     * to a routing option, then routing is retried; calcularRuta ignores the call until both ends
     * are set.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            IconoTexto opcion = null;
            String ruta;
            int id = adapterView.getId();
            if (id == R.id.tipo_ruta_spinner) {
                ruta = ((IconoTexto) spinnerRutas.getSelectedItem()).getNombre();

                // The best-route option clears the preference, which sends calcularRuta down the
                // builder without one.
                if(ruta.equals(getResources().getString(R.string.mejor_ruta))){
                    transitRoute = null;}
                else if( ruta.equals(getResources().getString(R.string.caminar_menos))) {
                    transitRoute = AbstractRouting.TransitRoutePreference.CAMINAR_MENOS;}
                else if( ruta.equals(getResources().getString(R.string.menos_trasbordos))) {
                    transitRoute = AbstractRouting.TransitRoutePreference.MENOS_TRASBORDOS; }

                Log.i(TAG, "tipo_ruta_spinner " + ruta);
            }
            else if (id == R.id.tipo_transporte_spinner) {
                opcion = (IconoTexto) adapterView.getItemAtPosition(position);
                String transporte = opcion.getNombre();
                // A text matching none of the three labels leaves transitMode unchanged.
                if(transporte.equals(getResources().getString(R.string.bus))){
                    transitMode = AbstractRouting.TransitMode.BUS;
                }
                else if( transporte.equals(getResources().getString(R.string.tren))){
                    transitMode = AbstractRouting.TransitMode.TRAIN;
                }
                else if( transporte.equals(getResources().getString(R.string.ambos))){
                    transitMode = AbstractRouting.TransitMode.BUS_TRAIN;
                }

                Log.i(TAG, "tipo_transporte_spinner " + transporte);
            }
            calcularRuta();

        }
        @Override

        public void onNothingSelected(AdapterView<?> adapterView) {
            Log.i(TAG, "onNothingSelected");
        }
    };

    private void presentShowcaseSequence(){
        // Resetting the single-use flag for TAG lets the walkthrough show again each time this
        // runs. When the route list occupies the map container, one step points at its first item;
        // otherwise the steps walk through the planning controls in order.
        MaterialShowcaseView.resetSingleUse(this, TAG);
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);
        sequence.setConfig(config);

        Fragment mapFragment = getSupportFragmentManager()
                .findFragmentById(R.id.myMap);
        if(mapFragment instanceof RutasFragment){
            RutasFragment rutasFragment = (RutasFragment) mapFragment;
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(rutasFragment.getPrimerItem())
                            .setContentText("¡Cada ruta sugerida muestra el tiempo estimado de viaje, hora de inicio y hora de llegada, así como los transbordos de la ruta!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
        }
        else{

            FrameLayout layoutMapa = findViewById(R.id.myMap);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setContentText("¡Este campo muestra la dirección de origen de la ruta!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(opcionesOrigen)
                            .setContentText("¡Al pulsar este botón de despliegan las opciones existentes a la hora de rellenar el campo origen!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)

                            .setContentText("¡Este campo muestra la dirección de destino de la ruta!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );

            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(spinnerRutas)
                            .setContentText("¡Este selector permite elegir el tipo de ruta!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(spinnerTransporte)
                            .setContentText("¡Este selector permite elegir el tipo de transporte!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(spinnerHoras)
                            .setContentText("¡Este selector permite elegir la hora de salida deseada!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );

            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(layoutMapa)

                            .setContentText("¡El mapa muestra el punto origen A y el destino B, así como las posibles rutas!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(botonPlanificador)
                            .setContentText("¡Este botón nos lleva al detalle de las rutas!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
        }


        // Steps show one after another with the configured half-second delay, each dismissed by a
        // touch.
        sequence.start();
    }



}
