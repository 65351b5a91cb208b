/*
 * Shows one stop's detail: it reads the stop's row from the content provider to fill the name, the
 * map marker and the favorite button, then hosts a tabbed pager of line and timetable fragments
 * built by TabsPagerAdapter. The stop comes from a content Uri in the extras or the saved state,
 * or failing that from a stop_rel lookup; fillData resolves it and overwrites paradaRel with the
 * row's value, which the favorites lookup and toggle then use. Fragments report taps through the
 * three listener interfaces: offline taps open DetalleLineaActivity at once, while online taps
 * first fetch the line's routes over Retrofit and let the user pick one in DestinosDialogFragment.
 * The favorite button's tag mirrors whether a favorites row exists and decides whether a click
 * inserts or deletes it.
 */
package com.telrotec.attgmugi.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.TabsPagerAdapter;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.fragments.DestinosDialogFragment;
import com.telrotec.attgmugi.fragments.HorariosParadaLineaFragment;
import com.telrotec.attgmugi.fragments.LineasParadaFragment;
import com.telrotec.attgmugi.fragments.LineasParadaFragmentOnline;
import com.telrotec.attgmugi.model.Recorridos;
import com.telrotec.attgmugi.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Detalle de parada con Tabs donde poder ver las lineas asociadas a la parada y el mapa contiendendo la parada seleccionada.
 */
public class DetalleParadaActivity extends BaseActivity implements LineasParadaFragment.OnLineasParadaInteractionListener,
        LineasParadaFragmentOnline.OnLineasParadaOnlineInteractionListener,
        DestinosDialogFragment.OnDestinosDialogFragmentInteractionListener {

    /**
     * Also keys the showcase sequence's single-use state in presentShowcaseSequence.
     */
    private static final String TAG = DetalleParadaActivity.class.getSimpleName();

    private TextView nombreParada;

    private ImageButton botonFavorito;

    private TabLayout tabs;

    private ViewPager pager;

    /**
     * Item Uri of the stop; when it is null, fillData queries by paradaRel instead.
     */
    private Uri paradaUri;
    /**
     * paradaRel is the stop's stop_rel and fillData replaces it with the row's value; lineaId and
     * agency_id default to "0" when the extras lack them, and all three go to the adapter.
     */
    private String paradaRel, agency_id, lineaId;

    /**
     * Set only by the online line lookup, and dismissed by its callbacks or by
     * OnFragmentInitialized.
     */
    private ProgressDialog progressDialog;

    private DestinosDialogFragment dialogFragment;

    private TabsPagerAdapter adapter;

    /**
     * Network state sampled once in onCreate; it is handed to the adapter and gates the refresh
     * menu item, and later connectivity changes do not update it.
     */
    private boolean hayRed;

    /**
     * Filled by fillData from the stop row and null until a row is read, which onAttachFragment
     * checks; infoParada holds the stop name at index 0 and the transport type at index 1.
     */
    private LatLng latLngParada;
    private String[] infoParada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_parada);

        nombreParada = (TextView) findViewById(R.id.nombre_parada);
        botonFavorito = (ImageButton) findViewById(R.id.boton_favorito);
        botonFavorito.setOnClickListener(botonFavoritoHandler);

        paradaUri = null;
        agency_id = null;
        paradaRel = null;
        lineaId = null;

        Bundle extras = getIntent().getExtras();

        if (savedInstanceState != null) {
            Log.i(TAG, "savedInstanceState not null");
        }

        // The saved Uri is only a fallback: an extra with the same key below replaces it.
        paradaUri = (savedInstanceState != null) ? (Uri) savedInstanceState
                .getParcelable("vnd.android.cursor.item/parada") : null;

        boolean verHorarios = false;
        // Without extras fillData is never called, so the name, marker and favorite tag stay
        // unset.
        if (extras != null) {

            if (extras.containsKey("vnd.android.cursor.item/parada")) {
                paradaUri = (Uri) extras.getParcelable("vnd.android.cursor.item/parada");
            }
            if (extras.containsKey("com.telrotec.attgmugi.ID_DATA_STOP")) {
                paradaRel = extras.getString("com.telrotec.attgmugi.ID_DATA_STOP");
            }
            if (extras.containsKey("com.telrotec.attgmugi.ID_DATA_LINEA")) {
                lineaId = extras.getString("com.telrotec.attgmugi.ID_DATA_LINEA");
            } else {
                // Defaults to "0" when the intent carries no line id; the agency id below is
                // handled the same way.
                lineaId = "0";
            }
            if (extras.containsKey("com.telrotec.attgmugi.ID_DATA_AGENCY")) {
                agency_id = extras.getString("com.telrotec.attgmugi.ID_DATA_AGENCY");
            } else {
                agency_id = "0";
            }
            if (extras.containsKey("verHorarios")) {
                verHorarios = extras.getBoolean("verHorarios");
            }

            Log.i(TAG, "id_rel " + paradaRel + " lineaId " + lineaId + " agency_id " +
                    agency_id + " uri " + paradaUri);

            // Runs before the adapter is built, so the paradaRel passed to it is the row's
            // stop_rel rather than only the extra's.
            fillData(paradaUri);
        }

        configureToolbar((Toolbar) findViewById(R.id.toolbar), "DL");

        hayRed = Utils.Operations.isNetworkAvailable(this);

        adapter = new TabsPagerAdapter(getSupportFragmentManager(),
                paradaRel, lineaId, agency_id, "com.telrotec.attgmugi.activity.DETALLEPARADA",
                getApplicationContext(), hayRed);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                Log.i(TAG, "cambio pagina a " + i);
                // Page 1 is the timetable tab; verHorarios selects the same index at the end of
                // onCreate, before the first layout makes the tab's fragment and it reads its row.
                if (i == 1) {
                    // Deferred to the view's message queue; a null from getRegisteredFragment
                    // means the fragment is not registered yet, and then no toast is shown.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            HorariosParadaLineaFragment horarios = (HorariosParadaLineaFragment) adapter.getRegisteredFragment(1);
                            if (horarios != null && !horarios.checkHorariosLaborales()) {
                                Toast.makeText(DetalleParadaActivity.this, R.string.no_horarios_lab, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabs = (TabLayout) findViewById(R.id.tabs);
        // Tab titles come from the adapter's page titles, one tab per page.
        tabs.setupWithViewPager(pager);
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.material_primary_dark_blue));

        // Done after the listener is attached, so selecting page 1 here also runs the weekday
        // timetable check.
        if (verHorarios)
            pager.setCurrentItem(1);
    }

    /**
     * Hands the stop read in fillData to this screen's own map fragment.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Also called directly from fillData; it does nothing until a stop row has been read.
        if (latLngParada == null) {
            return;
        }
        // The offline fragment gets only the name, the online one the name and transport type;
        // fragments of any other type, such as the timetable, are ignored.
        if (fragment instanceof LineasParadaFragment) {
            ((LineasParadaFragment) fragment).setMarkerOnMap(latLngParada, infoParada[0]);
        } else if (fragment instanceof LineasParadaFragmentOnline) {
            ((LineasParadaFragmentOnline) fragment).setMarkerOnMap(latLngParada, infoParada[0], infoParada[1]);
        }
    }

    private void fillData(Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        Uri consultaUri;

        // With no Uri, the stop is looked up by stop_rel; String.valueOf turns a null paradaRel
        // into the text "null".
        if (uri == null) {
            consultaUri = MugiContentProvider.CONTENT_URI_PARADAS;
            selection = "(stop_rel = ?)";
            selectionArgs = new String[]{String.valueOf(paradaRel)};
        } else {
            consultaUri = uri;
        }

        Log.i(TAG, "uri |" + consultaUri.toString() + "| select |" + selection + "|");
        String projection[] = {
                "_id",
                "stop_rel",
                "stop_name",
                "stop_desc",
                "stop_lat",
                "stop_lon",
                "favorito",
                "tipotransporte"
        };

        Cursor cursor = getContentResolver().query(consultaUri, projection, selection, selectionArgs, null);

        Log.i(TAG, "tamaño del cursor " + cursor.getCount());
        // Only the first row is used; with no row, the name, marker and paradaRel stay as they
        // were.
        if (cursor.moveToFirst()) {
            Log.i(TAG, "_id " + cursor.getString(cursor.getColumnIndexOrThrow("_id")) +
                    " parada_rel " + cursor.getString(cursor.getColumnIndexOrThrow("stop_rel")) +
                    " parada_name " + cursor.getString(cursor.getColumnIndexOrThrow("stop_lat")) +
                    " parada_lat " + cursor.getString(cursor.getColumnIndexOrThrow("stop_lon")) +
                    " parada_lon " + cursor.getString(cursor.getColumnIndexOrThrow("stop_lon")));

            nombreParada.setText(cursor.getString(cursor.getColumnIndexOrThrow("stop_name")));

            // Coordinates are stored as text and parsed here; a non-numeric value throws
            // NumberFormatException.
            LatLng latLng = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("stop_lat"))),
                    Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("stop_lon"))));
            String infoSubStrings[] = new String[]{
                    cursor.getString(cursor.getColumnIndexOrThrow("stop_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("tipotransporte"))
            };
            latLngParada = latLng;
            infoParada = infoSubStrings;
            // Fragments restored with the activity attached before the stop was read.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                onAttachFragment(fragment);
            }

            // Replaces paradaRel with the stored value, so the favorites query below and the
            // toggle use it even when the stop came in by Uri.
            paradaRel = cursor.getString(cursor.getColumnIndexOrThrow("stop_rel"));
        }
        cursor.close();

        projection = new String[]{
                "_id",
                "tipo_favoritos",
                "codigo_favoritos"
        };

        // Favorites of type 0 whose code is this stop; botonFavoritoHandler deletes with this same
        // selection.
        selection = "(tipo_favoritos = 0) AND (codigo_favoritos = ?)";
        selectionArgs = new String[]{String.valueOf(paradaRel)};

        cursor = getContentResolver().query(MugiContentProvider.CONTENT_URI_FAVORITOS, projection, selection, selectionArgs, null);
        if (cursor != null) {

            // Any matching row marks the stop as favorite; the tag set here is what the click
            // handler compares to choose between insert and delete.
            if (cursor.moveToFirst()) {
                botonFavorito.setImageResource(R.drawable.es_favorito);
                botonFavorito.setTag(R.drawable.es_favorito);
            } else {
                botonFavorito.setImageResource(R.drawable.noes_favorito);
                botonFavorito.setTag(R.drawable.noes_favorito);
            }

            cursor.close();
        }
    }

    @Override
    public void onFragmentLineasParadaInteractionListener(String uri, String lineaId, int tipotransporte, String agencyId) {
        Log.i(TAG, "accion desde onFragmentLineasParadaInteractionListener " + uri + " linea " + lineaId + " agency " + agencyId);

        Intent parada = new Intent(this, DetalleLineaActivity.class);
        // The fragment's id is appended to the lines Uri, e.g. "12" gives CONTENT_URI_LINEAS +
        // "/12", the item Uri DetalleLineaActivity receives.
        Uri lineaUri = Uri.parse(MugiContentProvider.CONTENT_URI_LINEAS + "/" + uri);
        Bundle extras = new Bundle();
        extras.putParcelable("vnd.android.cursor.item/linea", lineaUri);
        extras.putString("com.telrotec.attgmugi.ID_DATA_LINEA", lineaId);
        extras.putString("com.telrotec.attgmugi.ID_DATA_AGENCY", agencyId);
        extras.putInt("com.telrotec.attgmugi.TIPO_DATA_EXTRA", tipotransporte);
        parada.putExtras(extras);

        startActivity(parada);
    }

    @Override
    public void onFragmentLineasParadaOnlineInteraction(String lineaId, int tipotransporte, final String agencyId) {
        final String linea_id = lineaId;

        // A fresh Retrofit client is built on each tap, logging request and response lines at
        // BASIC level.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create()).client(httpClient.build()).build();
        MugiApi api = retrofit.create(MugiApi.class);

        // Connectivity is checked at tap time here, not through the hayRed value taken in
        // onCreate.
        if (Utils.Operations.isNetworkAvailable(getApplicationContext())) {
            // Indeterminate dialog kept up until the request answers or a fragment reports it is
            // initialized.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.espere),
                    getResources().getString(R.string.obteniendo_linea), true);

            api.getRecorridosLinea(linea_id, agencyId).enqueue(new Callback<List<Recorridos>>() {
                @Override
                public void onResponse(Call<List<Recorridos>> call, Response<List<Recorridos>> response) {
                    List<Recorridos> recorridos;
                    recorridos = response.body();

                    // an error response has no body
                    if (recorridos != null && recorridos.size() > 0) {

                        // If a dialog with this tag is already shown, a later response does not
                        // open a second one.
                        Fragment f = getSupportFragmentManager().findFragmentByTag("destinosDialogFragment");
                        if (f == null) {
                            // The cast relies on Gson building List values as ArrayList.
                            dialogFragment = DestinosDialogFragment.newInstance((ArrayList<Recorridos>) recorridos, agencyId, linea_id);
                            dialogFragment.show(getSupportFragmentManager(), "destinosDialogFragment");
                        }
                    } else {
                        // A null body and an empty list both count as the line being out of
                        // service.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.linea_fuera_servicio),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Dismissed after both outcomes, before this callback returns.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<Recorridos>> call, Throwable t) {
                    // Network failures are only logged; the user gets no message.
                    Log.i(TAG, "Error del WS " + t.getMessage());

                    progressDialog.dismiss();
                }
            });

        } else {
            // Offline, the line detail opens straight away with ids only: no item Uri and no route
            // choice.
            Intent lineas = new Intent(this, DetalleLineaActivity.class);
            Bundle extras = new Bundle();
            extras.putString("com.telrotec.attgmugi.ID_DATA_LINEA", lineaId);
            extras.putString("com.telrotec.attgmugi.ID_DATA_AGENCY", agencyId);
            extras.putInt("com.telrotec.attgmugi.TIPO_DATA_EXTRA", tipotransporte);
            lineas.putExtras(extras);

            startActivity(lineas);
        }
    }

    @Override
    public void OnDestinosFragmentInteractionListener(Recorridos r, String agencyId, String linea_id) {
        Log.i(TAG, "en activity parada " + r.getRecorrido());

        // The chosen route's shape and name go to the line detail; the route name travels under
        // the ID_STOP_NAME key.
        Intent detalleLinea = new Intent(getApplicationContext(), DetalleLineaActivity.class);
        Bundle extras = new Bundle();
        extras.putString("com.telrotec.attgmugi.ID_DATA_SHAPE", r.getShape());
        extras.putString("com.telrotec.attgmugi.ID_DATA_AGENCY", agencyId);
        extras.putString("com.telrotec.attgmugi.ID_DATA_LINEA", linea_id);
        extras.putString("com.telrotec.attgmugi.ID_STOP_NAME", r.getRecorrido());
        detalleLinea.putExtras(extras);

        startActivity(detalleLinea);
    }

    @Override
    public void OnFragmentInitialized() {
        // Closes the online lookup's dialog if it is still showing when a fragment reports it is
        // ready.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:

                // Refresh acts only on the first page and only if the network was up in onCreate;
                // otherwise the item is consumed and nothing happens.
                if (pager.getCurrentItem() == 0 && hayRed)
                    actualizarParadasLinea();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Built as a field initializer, so it already exists when onCreate assigns it to the button.
     */
    View.OnClickListener botonFavoritoHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ContentValues fav = new ContentValues();
            Uri uri = MugiContentProvider.CONTENT_URI_FAVORITOS;
            String selection = "(tipo_favoritos = 0) AND (codigo_favoritos = ?)";
            String[] selectionArgs = new String[]{String.valueOf(paradaRel)};

            Log.i(TAG, "Favoritos, paradas rel " + paradaRel);
            // The tag is the Integer drawable id set by fillData or by this handler, so equals
            // against the resource id picks the branch.
            if (botonFavorito.getTag().equals(R.drawable.noes_favorito)) {
                botonFavorito.setImageResource(R.drawable.es_favorito);
                botonFavorito.setTag(R.drawable.es_favorito);
                // The new row uses the same type 0 and stop code that fillData queries for.
                fav.put("tipo_favoritos", 0);
                fav.put("codigo_favoritos", paradaRel);

                getContentResolver().insert(uri, fav);
                Toast.makeText(DetalleParadaActivity.this, R.string.anadido_favoritos, Toast.LENGTH_SHORT).show();
            } else {
                // The icon and tag flip before the provider delete runs, and a delete that matches
                // no row leaves them flipped anyway.
                botonFavorito.setImageResource(R.drawable.noes_favorito);
                botonFavorito.setTag(R.drawable.noes_favorito);

                getContentResolver().delete(uri, selection, selectionArgs);
                Toast.makeText(DetalleParadaActivity.this, R.string.eliminado_favoritos, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void actualizarParadasLinea() {
        int page = pager.getCurrentItem();
        // The cast assumes the current page holds the online fragment, otherwise it throws
        // ClassCastException; the caller reaches here only on page 0 with hayRed set.
        LineasParadaFragmentOnline frag = (LineasParadaFragmentOnline) adapter
                .getRegisteredFragment(page);

        frag.getLineasParada();
    }

    public void verAyuda(View view) {
        Intent browser = new Intent(this, BrowserActivity.class);
        Locale locale = this.getResources().getConfiguration().locale;
        Log.i(TAG, "locale " + locale.getLanguage());

        // Spanish locales get the Spanish section of the site, and any other language gets its
        // root page.
        if (locale.getLanguage().equals("es")) {
            browser.putExtra("URL", "https://www.mugi.eus/index.php/es/");
        } else {
            browser.putExtra("URL", "https://www.mugi.eus/");
        }

        startActivity(browser);
    }

    private void presentShowcaseSequence() {
        // Clears the stored shown flag under TAG, so the sequence plays each time this runs rather
        // than once per install.
        MaterialShowcaseView.resetSingleUse(this, TAG);

        ShowcaseConfig config = new ShowcaseConfig();
        // Each step appears 500 ms after the previous one is dismissed.
        config.setDelay(500);


        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);
        sequence.setConfig(config);

        if (this.pager.getCurrentItem() == 0) {
            boolean esOnline = false;

            // The first step's text depends on whether page 0 holds the online or the offline
            // lines fragment.
            Fragment fragment = adapter.getRegisteredFragment(pager.getCurrentItem());
            if (fragment instanceof LineasParadaFragmentOnline)
                esOnline = true;

            if (esOnline) {
                sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                        .setTarget(nombreParada)
                        .setContentText(R.string.ayuda_detalle_parada_1)
                        .setDismissOnTouch(true)
                        .setDismissText(R.string.a_siguiente)
                        .withRectangleShape()
                        .build());
            } else {
                sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                        .setTarget(nombreParada)
                        .setContentText(R.string.ayuda_detalle_parada_2)
                        .setDismissOnTouch(true)
                        .setDismissText(R.string.a_siguiente)
                        .withRectangleShape()
                        .build());
            }
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(botonFavorito)
                    .setDismissText(R.string.a_siguiente)
                    .setContentText(R.string.ayuda_detalle_parada_3)
                    .setDismissOnTouch(true)
                    .withRectangleShape()
                    .build());
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(tabs)
                    .setDismissText(R.string.a_siguiente)
                    .setContentText(R.string.ayuda_detalle_parada_4)
                    .setDismissOnTouch(true)
                    .withRectangleShape()
                    .build());
            if (esOnline) {
                LineasParadaFragmentOnline frag = (LineasParadaFragmentOnline) adapter
                        .getRegisteredFragment(pager.getCurrentItem());

                // The map and list steps are added only once the fragment's list view exists, so
                // on a fresh screen the tour can end at the tabs.
                if (frag.getItemList() != null) {
                    sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                            .setTarget(frag.getMap())
                            .setDismissText(R.string.a_siguiente)
                            .setContentText(R.string.ayuda_detalle_parada_5)
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build());
                    sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                            .setTarget(frag.getItemList())
                            .setDismissText(R.string.a_finalizar)
                            .setContentText(R.string.ayuda_detalle_parada_6)
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build());
                }
            } else {
                LineasParadaFragment frag = (LineasParadaFragment) adapter
                        .getRegisteredFragment(pager.getCurrentItem());

                // The offline fragment gets a single closing step on its list, with no map step.
                if (frag.getItemList() != null) {
                    sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                            .setTarget(frag.getItemList())
                            .setContentText(R.string.ayuda_detalle_parada_7)
                            .setDismissOnTouch(true)
                            .setDismissText(R.string.a_finalizar)
                            .withRectangleShape()
                            .build());
                }
            }
        } else {
            // Any page other than the first gets a single step on the stop name.
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(nombreParada)
                    .setContentText(R.string.ayuda_detalle_parada_8)
                    .setDismissOnTouch(true)
                    .setDismissText(R.string.a_finalizar)
                    .withRectangleShape()
                    .build());
        }
        // Starts the steps in the order they were added.
        sequence.start();
    }
}
