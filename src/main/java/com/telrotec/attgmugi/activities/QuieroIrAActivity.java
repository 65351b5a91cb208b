/*
 * Shows the stops near the user on a map and in a list that share the screen height by layout
 * weight. A position comes from the intent extra or from later location updates, and is turned
 * into a latitude/longitude box stored in radio. onCreateLoader turns that box, plus the transport
 * filter chosen in the spinner, into a SQL selection against the stops content URI. onLoadFinished
 * feeds the resulting cursor to the list adapter and redraws one marker per row, remembering each
 * marker's stop_rel so a tapped info window can open the stop detail. Buttons, a downward drag on
 * the list and saved state move the map/list weights, mostly through a one-second animation.
 */
package com.telrotec.attgmugi.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdate;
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
import com.telrotec.attgmugi.adapters.IconoTextoSpinnerAdapter;
import com.telrotec.attgmugi.adapters.MapInfoAdapter;
import com.telrotec.attgmugi.adapters.ParadasCercaCursorAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.model.IconoTexto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Loader 0 reads radio[0] and radio[1] in onCreateLoader, so it can only be started after radio
 * has been assigned from a known position.
 */
public class QuieroIrAActivity extends BaseActivity implements OnMapReadyCallback, LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnInfoWindowClickListener, ParadasCercaCursorAdapter.ParadasCercaCursorAdapterClicked{
    protected static final String TAG = QuieroIrAActivity.class.getSimpleName();
    protected static final String DEBUG_TAG = QuieroIrAActivity.class.getSimpleName();

    // Variables
    private Location miLocalizacion;
    /**
     * Stays null until onMapReady passes the permission check; onResume requests the map again
     * while it is still null.
     */
    private GoogleMap myMap;
    /**
     * Two corners of the search box, built by obtenerRadio. It is null until a position is known,
     * and the spinner listener treats null as "no query can be built yet".
     */
    private LatLng[] radio;

    //Listado de paradas cerca
    private LinearLayout.LayoutParams paramMap;
    /**
     * paramMap and paramLista hold the current weights of the map and list containers.
     * setParamsAnimated reads them as its start values, so setParams has to run before any
     * animation.
     */
    private LinearLayout.LayoutParams paramLista;
    /**
     * Target weights last requested for the map and list; every branch sets a pair that sums to 1.
     * They are written to the saved state, and onActivityCreated sets them before that can happen.
     */
    private Float tamMapa, tamLista;
    private ListView listaParadas;
    private LinearLayout listaContainer;
    private ImageButton expandir, contraer;
    private SupportMapFragment mapFragment;
    private FrameLayout mapContainer;
    private ParadasCercaCursorAdapter adapter;
    private Spinner spinnerTransporte;
    private ProgressDialog progressDialog;

    //Filtro para pintar paradas de bus, tren o ambas
    private String filtroTransporte, select, selectbase;
    /**
     * Raw Y of the press and of the release, compared to detect a downward drag on the list.
     */
    private float posy = 0, posy2 = 0;
    /**
     * Set by any ACTION_MOVE between press and release, so a plain tap does not reopen the map.
     */
    private boolean move;
    /**
     * Maps each drawn marker to its stop_rel value. It is cleared together with the map on every
     * load, so only markers from the current cursor are kept.
     */
    private Map<Marker, String> allMarkersMap = new HashMap<>();
    /**
     * True for 2000 ms after a first list tap; a second tap inside that window opens the stop
     * detail.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiero_ir_a);

        // Apply Material Design
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);

        Intent intent = getIntent();
        miLocalizacion = intent.getParcelableExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA");
        // Bus is the default, matching the spinner's first item, which is also what the spinner
        // reports on its first automatic selection.
        filtroTransporte = "AND (tipotransporte = 'bus') ";

        //Obtenemos la última posición conocida si viene vacía
        if (miLocalizacion == null){
            updateLocations();
        }

        mapContainer = (FrameLayout) findViewById(R.id.frame_Map);
        listaContainer = (LinearLayout) findViewById(R.id.lista_container);
        listaParadas = (ListView) findViewById(R.id.lista);
        expandir = (ImageButton) findViewById(R.id.btn_expander);
        contraer = (ImageButton) findViewById(R.id.btn_contraer);

        expandir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
                // Expand steps the map up one level: below a third gives 33/66, exactly 0.33f
                // gives 66/33, and anything else gives the full map with no list. The equality
                // test only matches the exact 0.33f literal used by the other weight setters.
                // Example: from the default 0.33, one tap gives 0.66, a second gives 1.0, and
                // further taps stay at 1.0.
                if(paramMap.weight < 0.33f){
                    /** 33 - 66 **/
                    tamMapa = 0.33f;
                    tamLista = 0.66f;
                }else if(paramMap.weight == 0.33f){
                    tamMapa = 0.66f;
                    tamLista = 0.33f;

                }else{
                    tamMapa = 1f;
                    tamLista = 0f;
                }
                setParamsAnimated(tamMapa, tamLista);
            }
        });

        contraer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
                // Contract mirrors the expand cycle. A map at or below a third collapses fully
                // (0/1) and shows the mostrar_mapa toast; exactly 0.66f goes to 33/66; anything
                // else, such as the full map, goes to 66/33. Example: from 1.0, taps give 0.66,
                // then 0.33, then 0.
                if(paramMap.weight<= 0.33f){
                    Toast.makeText(QuieroIrAActivity.this, R.string.mostrar_mapa, Toast.LENGTH_LONG).show();
                    tamMapa = 0f;
                    tamLista = 1f;
                }else if(paramMap.weight == 0.66f){
                    tamMapa = 0.33f;
                    tamLista = 0.66f;
                }else{
                    /** 66 - 33 **/
                    tamMapa = 0.66f;
                    tamLista = 0.33f;
                }
                setParamsAnimated(tamMapa, tamLista);
            }
        });

        // The items are ordered bus, train, both. The listener matches the selected item by its
        // localized name against the same string resources, not by position.
        List<IconoTexto> listado = new ArrayList<IconoTexto>(3); // 3 items
        listado.add(new IconoTexto(getResources().getString(R.string.bus), R.drawable.picker_bus));
        listado.add(new IconoTexto(getResources().getString(R.string.tren), R.drawable.picker_tren));
        listado.add(new IconoTexto(getResources().getString(R.string.ambos), R.drawable.picker_ambos));

        spinnerTransporte = (Spinner) findViewById(R.id.tipo_transporte_spinner);
        spinnerTransporte.setAdapter(new IconoTextoSpinnerAdapter(this, listado));
        spinnerTransporte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerTransporte.getAdapter().getItem(position);
                // radio is set only once the map is ready with a known position; until then the
                // choice is kept for the first load. Without location permission there is no
                // position to filter around, so the screen closes.
                if (radio != null || ActivityCompat.checkSelfPermission(QuieroIrAActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(QuieroIrAActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Bus and tren restrict tipotransporte and ambos clears the filter; a name
                    // matching none of them keeps the previous filter.
                    IconoTexto iconoTexto = (IconoTexto) parent.getItemAtPosition(position);
                    String nombre = iconoTexto.getNombre();

                    if (nombre.equals(getResources().getString(R.string.bus))) {
                        filtroTransporte = "AND (tipotransporte = 'bus') ";

                    } else if (nombre.equals(getResources().getString(R.string.tren))) {
                        filtroTransporte = "AND (tipotransporte = 'tren') ";

                    } else if (nombre.equals(getResources().getString(R.string.ambos))) {
                        filtroTransporte = "";
                    }
                    select = selectbase + filtroTransporte;
                    if (radio != null) {
                        // Restarting discards the previous query, so onCreateLoader builds a new
                        // selection that includes the new filter.
                        getSupportLoaderManager().restartLoader(0, null, QuieroIrAActivity.this);
                    }
                } else {
                    // With neither a box nor a location permission there is nothing to show, so
                    // the activity closes after the toast.
                    Toast.makeText(QuieroIrAActivity.this, R.string.gps_sin_permisos, Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // onActivityCreated is called here as an ordinary method. It must come after the
        // containers are looked up, because setParams writes their layout params, and before any
        // weight animation, which needs paramMap and paramLista.
        onActivityCreated(savedInstanceState);

        // This listener only acts when the map is fully hidden; a downward drag on the list brings
        // the map back.
        listaParadas.setOnTouchListener(listener);

        // The progress dialog is shown only when the inherited GPS flag is set, and onLoadFinished
        // dismisses it under the same flag.
        if (permisionGpsActivated == true) {
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.espere),
                    getResources().getString(R.string.cargando_paradas), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onMapReady returns before storing the map when location permission is missing, so every
        // resume requests the map again until a map has been stored.
        if (myMap == null) {
            mapFragment.getMapAsync(this);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");

        // Weights come from the saved state after recreation, or default to 33/66. setParams
        // applies them without animation and initialises paramMap and paramLista.
        if (savedInstanceState != null) {
            tamMapa = savedInstanceState.getFloat("tamMapa");
            tamLista = savedInstanceState.getFloat("tamLista");
        } else {
            tamLista = 0.66f;
            tamMapa = 0.33f;
        }
        setParams(tamMapa, tamLista);

        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        // A new map fragment is created only when neither the layout nor a restored state supplies
        // one under R.id.map.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapFragment).commit();
        }

        // getMapAsync delivers the map to onMapReady; onResume may request it again.
        mapFragment.getMapAsync(this);
    }

    // Called once the map fragment has been created, async map object
    @Override
    public void onMapReady(GoogleMap mygoogleMap) {

        // With neither fine nor coarse permission, the map is left unstored and no query runs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mygoogleMap.setMyLocationEnabled(true);

        // Only a location from the intent is used here. It centres the camera at zoom 15 and
        // builds a box with a 0.5 km argument before the first load.
        if (miLocalizacion != null) {
            Log.i(TAG, "lat long " + getLatLng(miLocalizacion).latitude + getLatLng(miLocalizacion).longitude);
            final MarkerOptions options = new MarkerOptions();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    getLatLng(miLocalizacion), 15);
            mygoogleMap.moveCamera(cameraUpdate);
            options.position(getLatLng(miLocalizacion));
            options.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.estoy_aqui));
            radio = obtenerRadio(getLatLng(miLocalizacion), 0.5);  //Obtenemos el radio en base a las coordenadas

            if (radio != null) {
                // fillData starts loader 0, whose onCreateLoader reads radio, so radio has to be
                // assigned before this call.
                fillData();

            } else {
                Toast.makeText(this, R.string.gps_sin_permisos, Toast.LENGTH_LONG).show();
            }
        }

        // Info window taps go to onInfoWindowClick, which looks the marker up in allMarkersMap.
        mygoogleMap.setOnInfoWindowClickListener(this);
        mygoogleMap.setInfoWindowAdapter(new MapInfoAdapter(getLayoutInflater()));

        // myMap is the map that onLoadFinished clears and draws markers on, and that
        // posicionarEnMapa moves.
        myMap = mygoogleMap;
    }

    private void setParams(Float tamMapa, Float tamLista){
        Log.i(DEBUG_TAG, "setParams tamMapa " + tamMapa + " tamLista = " + tamLista);
        // A height of 0 with a weight lets the parent LinearLayout split its height by the
        // weights; for example, 0.33 and 0.66 give the map about a third.
        paramMap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, tamMapa);
        paramLista = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, tamLista);
        mapContainer.setLayoutParams(paramMap);
        listaContainer.setLayoutParams(paramLista);
    }

    /**
     * Called when we want to save data of the activity when the activity is
     * paused, stopped or restarted, e.g when rotating screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Float fields are unboxed here; onActivityCreated sets them before this can run.
        outState.putFloat("tamMapa", tamMapa);
        outState.putFloat("tamLista", tamLista);
    }

    // ACTUALIZACIÓN DE LA POSICIÓN (sobreescribe el método del padre).
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        Log.i(TAG, "onLocationChanged " + location);
        if (location != null) {
            posicionarEnMapa(location);
            // Each fix recentres the camera without changing the zoom and rebuilds the box with a
            // 3 km argument, wider than the 0.5 km used for the intent location in onMapReady.
            radio = obtenerRadio(getLatLng(location), 3); //Obtenemos el radio en base a las coordenadas
            // Restart, not init, so the query is built again around the new box. Without a
            // location from the intent the list does not exist yet: the first fix creates it.
            if (adapter == null) {
                fillData();
            } else {
                getSupportLoaderManager().restartLoader(0, null, QuieroIrAActivity.this);
            }
        }
    }

    /**
     * Positions the map at the user location
     *
     * @param alert
     */
    private void posicionarEnMapa(Location alert) {
        // Only the camera moves, keeping the current zoom. myMap is dereferenced, so the map must
        // already have been stored by onMapReady.
        final MarkerOptions options = new MarkerOptions();

        options.position(getLatLng(alert));
        options.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.estoy_aqui));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
                getLatLng(alert));
        myMap.moveCamera(cameraUpdate);

    }

    /**
     * Given the locationA geographical coordinates
     *
     * @param alert
     * @return latLng
     */
    private LatLng getLatLng(Location alert) {
        return new LatLng(alert.getLatitude(), alert.getLongitude());
    }

    public void iraPlanificador(View view) {
        // Starts PlanificadorActivity with no extras; the view argument is not read.
        Intent i = new Intent(this, PlanificadorActivity.class);
        startActivity(i);
    }

    /**
     * Gets the needed area based on the information given through the phone
     *
     * @param location
     * @param distanceInKm
     * @return vertices
     */
    private LatLng[] obtenerRadio(LatLng location, double distanceInKm) {
        // The latitude half-span is fixed at rad2deg(1/6371), about 0.00899°, which is 1 km on a
        // 6371 km Earth radius, whatever distanceInKm is. The longitude half-span is
        // asin(distanceInKm/6371) in degrees, divided by cos(latitude) because meridians converge.
        // Example at latitude 43° with 0.5 km: asin(0.5/6371) is about 0.00450°, and dividing by
        // cos 43° (about 0.731) gives about 0.00615°.
        double latRadius = rad2deg(1 / 6371d);
        double lonRadius = rad2deg(Math.asin(distanceInKm / 6371d))
                / Math.cos(deg2rad(location.latitude));

        // Despite the names, latMax is the smaller latitude and latMin the larger, and likewise
        // for longitude. vertices[0] is (lat − latRadius, lon + lonRadius) and vertices[1] is (lat
        // + latRadius, lon − lonRadius); onCreateLoader uses them, in that order, as the bounds of
        // its BETWEEN clauses.
        double latMax = location.latitude - latRadius;
        double latMin = location.latitude + latRadius;
        double lonMax = location.longitude - lonRadius;
        double lonMin = location.longitude + lonRadius;

        LatLng vertices[] = new LatLng[2];
        vertices[0] = new LatLng(latMax, lonMin);
        vertices[1] = new LatLng(latMin, lonMax);

        return vertices;
    }

    /**
     * Convert degree to radian values - used to convert phone location to a square of latitude and longitude
     *
     * @param deg
     * @return deg in radians
     */
    private static double deg2rad(double deg) {
        // Math.cos in obtenerRadio takes radians, so the latitude is converted first.
        return deg * Math.PI / 180.0;
    }

    /**
     * Convert radian to degree values - used to convert phone location to a square of latitude and longitude
     *
     * @param rad
     * @return rad in degrees
     */
    private static double rad2deg(double rad) {
        return rad * 180 / Math.PI;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These are the columns read back by onLoadFinished and the list adapter; _id is the row
        // id that a CursorAdapter requires.
        String[] projection = {"stop_name",
                "_id",
                "stop_desc",
                "stop_lat",
                "stop_lon",
                "favorito",
                "tipotransporte",
                "stop_rel"
        };
        // The box is rebuilt from radio on every create, so a restartLoader after a new fix or a
        // filter change picks up both. Coordinates and filter are concatenated into the selection
        // with no selection arguments. Example: latitudes 43.3 and 43.32 give "( stop_lat BETWEEN
        // 43.3 AND 43.32) AND ( stop_lon BETWEEN …)" followed by the filter.
        selectbase = "( stop_lat BETWEEN " + radio[0].latitude + " AND " + radio[1].latitude
                + ") AND ( stop_lon BETWEEN " + radio[0].longitude + " AND " + radio[1].longitude + ")";

        select = selectbase + filtroTransporte;

        Log.i(TAG, "select latitud longituid " + select);

        // Rows come from the provider's stops URI, sorted by stop name.
        return new CursorLoader(this, MugiContentProvider.CONTENT_URI_PARADAS, projection, select, null, "stop_name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The list gets the new cursor first. Then every marker is removed and redrawn from the
        // same rows, so the map and list match.
        adapter.swapCursor(data);
        myMap.clear();
        allMarkersMap.clear();
        if (data != null) {
            // A cursor with no rows shows a short toast; a null cursor leaves the map empty
            // without one.
            if (data.moveToFirst()) {
                do{
                    String latitude = data.getString(data.getColumnIndexOrThrow("stop_lat"));
                    String longitude = data.getString(data.getColumnIndexOrThrow("stop_lon"));
                    String name = data.getString(data.getColumnIndexOrThrow("stop_name"));
                    String stopdesc = data.getString(data.getColumnIndexOrThrow("stop_desc"));
                    String transporte = data.getString(data.getColumnIndexOrThrow("tipotransporte"));
                    // stop_rel, not _id, is the key stored for each marker and sent to the detail
                    // screen.
                    String idParada = data.getString(data.getColumnIndexOrThrow("stop_rel"));

                    BitmapDescriptor icon;
                    // Any tipotransporte other than "bus" gets the train icon. Coordinates are
                    // read as text and parsed with Double.parseDouble, so a non-numeric value
                    // throws.
                    if (transporte.equals("bus")) {
                        icon = BitmapDescriptorFactory
                                .fromResource(R.drawable.puntobus);
                    } else {
                        icon = BitmapDescriptorFactory
                                .fromResource(R.drawable.puntotren);
                    }
                    LatLng location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    Marker marker = myMap.addMarker(new MarkerOptions()
                            .title(name)
                            .snippet(stopdesc)
                            .position(location)
                            .icon(icon));

                    allMarkersMap.put(marker, idParada);
                }while(data.moveToNext());
            } else {
                Toast.makeText(this, R.string.sin_paradas_cerca, Toast.LENGTH_SHORT).show();
            }

        }

        // The dismissal uses the same flag that decided whether onCreate showed the dialog.
        if (permisionGpsActivated == true) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset, so the list stops reading from it.
        adapter.swapCursor(null);
    }

    private void fillData() {

        getSupportLoaderManager().initLoader(0, null, this);
        // The adapter starts with no cursor and receives one in onLoadFinished. This activity is
        // passed as the ParadasCercaCursorAdapterClicked callback, whose verParadaMapa is
        // implemented below.
        adapter = new ParadasCercaCursorAdapter(this, null, 0, this);
        listaParadas.setAdapter(adapter);
    }

    @Override
    public void verParadaMapa(LatLng latLngParada, String parada_id) {
        // A first tap zooms the map to the stop at level 17 and shows a hint; a second tap before
        // the flag is cleared opens DetalleParadaActivity with the stop id. Example: taps at 0 ms
        // and 1500 ms open the detail, while taps at 0 ms and 2500 ms only zoom twice.
        if (doubleBackToExitPressedOnce) {
            Bundle b = new Bundle();
            b.putString("com.telrotec.attgmugi.ID_DATA_STOP", parada_id);
            Intent detalleintent = new Intent(this, DetalleParadaActivity.class);
            detalleintent.putExtras(b);
            startActivity(detalleintent);
        }
        else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Pulse otra vez para ir al detalle de la parada", Toast.LENGTH_SHORT).show();

            // The handler is created on the UI thread and clears the flag 2000 ms after the first
            // tap.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);

            if (this.myMap != null) {

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLngParada, 17);
                myMap.animateCamera(cameraUpdate);

            }
        }
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // The same stop_rel value is sent under both the ID_DATA_STOP and ID_DATA_EXTRA keys.
        String id_parada = allMarkersMap.get(marker);
        //Se manda información a la actividad que muestra el detalle de la parada
        Bundle b = new Bundle();
        b.putString("com.telrotec.attgmugi.ID_DATA_STOP", id_parada);
        b.putString("com.telrotec.attgmugi.ID_DATA_EXTRA", id_parada);
        Intent intent = new Intent(this, DetalleParadaActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override

        public boolean onTouch(View view, MotionEvent motionEvent) {

            // The listener only acts while the map is fully hidden (tamMapa unboxed and compared
            // with 0) and the list shows its first row. Returning false lets the list handle every
            // event itself, so scrolling is unaffected.
            if (tamMapa == 0 && listaParadas.getFirstVisiblePosition() == 0) {

                final int action = motionEvent.getAction();

                switch (action) {

                    case (MotionEvent.ACTION_DOWN):

                        posy = motionEvent.getRawY();
                        move = false;

                        break;

                    case (MotionEvent.ACTION_MOVE): {

                        move = true;

                        break;

                    }
                    case (MotionEvent.ACTION_UP): {

                        Log.i(TAG, " move " + move + " posy2 " + posy2 + " posy " + posy);

                        // posy2 is logged above before it is updated, so the log line shows the
                        // previous gesture's release point.
                        posy2 = motionEvent.getRawY();

                        // A release lower on screen than the press, with movement in between,
                        // counts as a downward drag and restores the 33/66 split.
                        if (move && posy2 > posy) {

                            tamLista = 0.66f;
                            tamMapa = 0.33f;
                            setParamsAnimated(tamMapa, tamLista);

                        }

                        break;

                    }

                    case (MotionEvent.ACTION_CANCEL): {

                        break;

                    }

                }

            }

            return false;

        }
    };

    public void verAyuda(View view) {
        Intent intent = new Intent(this, BrowserActivity.class);
        Locale locale = getResources().getConfiguration().locale;
        Log.i(TAG, "locale " + locale.getLanguage());

        // The language code "es" selects the Spanish help page; every other language gets the
        // default page, passed to BrowserActivity in the URL extra.
        if (locale.getLanguage().equals("es")) {
            intent.putExtra("URL", "https://www.mugi.eus/index.php/es/");
        } else {
            intent.putExtra("URL", "https://www.mugi.eus/");
        }

        startActivity(intent);
    }


    private void presentShowcaseSequence() {
        // resetSingleUse clears the single-use record kept under TAG, so the sequence shows again
        // each time this method runs.
        MaterialShowcaseView.resetSingleUse(QuieroIrAActivity.this, TAG);

        RelativeLayout irPlanificador = (RelativeLayout) findViewById(R.id.iraPlanificador);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);

        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(contraer)
                .setContentText("¡Este botón le permite contraer el tamaño del mapa! \nUna vez contraido del todo, podrá mostrarlo de nuevo moviendo hacia abajo el listado de paradas cercadas")
                .setDismissOnTouch(true)
                .withRectangleShape()
                .setDismissText("Siguiente")
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(expandir)
                .setContentText("¡Este botón le permite ampliar el tamaño del mapa!")
                .setDismissOnTouch(true)
                .withRectangleShape()
                .setDismissText("Siguiente")
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(spinnerTransporte)
                .setContentText("¡Este selector le permite filtrar las paradas en base al tipo de transporte!")
                .setDismissOnTouch(true)
                .withRectangleShape(true)
                .setDismissText("Siguiente")
                .build());

        Log.i(TAG, "count " + listaParadas.getChildCount());
        // The stop-row step is added only when the list has at least one child view, because its
        // target is the first child.
        if (listaParadas.getChildCount() > 0){
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(listaParadas.getChildAt(0))
                .setContentText("Cada parada tiene a la derecha un botón de tres puntos azules, que despliega las siguientes opciones:\nPlanificar una ruta desde la parada, nos lleva al planifcador con al parada como origen \n Ayúdame a llegar a la parada, nos lleva al planifcador con al parada como destino \nVer transportes de la parada, nos llevará al detalle de la parada.")
                .setDismissOnTouch(true)
                .withRectangleShape(true)
                .setDismissText("Siguiente")
                .build());
        }

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(irPlanificador)
                .setContentText("¡Este botón le lleva directamente al planificador!")
                .setDismissOnTouch(true)
                .withRectangleShape(true)
                .setDismissText("Finalizar")
                .build());


        sequence.start();
    }

    /**
     * Animates both weights from their current layout values to the targets over 1000 ms,
     * replacing the layout params on every frame. Example: from 0.33/0.66 to 0.66/0.33, the map
     * grows while the list shrinks at the same rate. paramMap and paramLista must already be set,
     * and tamMapa and tamLista are not changed here.
     */
    private void setParamsAnimated(Float weightMapa, Float weightLista) {

        /** Animations **/

        ValueAnimator anim = ValueAnimator.ofFloat(paramMap.weight, weightMapa);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mapWeight = (Float) animation.getAnimatedValue();
                paramMap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, mapWeight);
                mapContainer.setLayoutParams(paramMap);
            }
        });

        ValueAnimator animator = ValueAnimator.ofFloat(paramLista.weight, weightLista);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float lstWeight = (Float) animation.getAnimatedValue();
                paramLista = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, lstWeight);
                listaContainer.setLayoutParams(paramLista);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators run together, so the two weights change in step and keep summing to about
        // 1 throughout.
        animatorSet.playTogether(anim, animator);
        //Set Your Duration ( in Millisecond )
        animatorSet.setDuration(1000);
        animatorSet.start();
    }
}
