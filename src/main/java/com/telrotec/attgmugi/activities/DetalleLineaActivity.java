/*
 * Shows one transit line: its name and bus or train icon, its favourite state and a tabbed pager
 * of stop lists. The line is resolved either from a content Uri passed in the extras or by
 * querying the lines table with the route id and agency id, and those same two ids key the
 * favourites row, the pager adapter and the extras sent to DetalleParadaActivity. onCreate must
 * look up the views and read the extras before fillData runs, since fillData writes into
 * nombreLinea, iconoLinea and botonFavorito. Stop selections from either stop-list fragment open
 * the stop detail screen, and the refresh menu item reloads the first tab only when the network
 * was available at creation.
 */
package com.telrotec.attgmugi.activities;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.TabsPagerAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.fragments.LineasFragment;
import com.telrotec.attgmugi.fragments.ParadasLineaFragment;
import com.telrotec.attgmugi.fragments.ParadasLineaFragmentOnline;
import com.telrotec.attgmugi.fragments.ParadasTripFragment;
import com.telrotec.attgmugi.utils.Utils;

import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Actividad que muestra el detalle de una linea: sus datos, si es favorita y sus paradas
 */
public class DetalleLineaActivity extends BaseActivity implements ParadasLineaFragment.OnParadasLineaInteractionListener,
        ParadasLineaFragmentOnline.OnParadasLineaOnlineInteractionListener,
        LineasFragment.OnFragmentInteractionListener,
        ParadasTripFragment.OnFragmentParadasTripInteractionListener {

    /**
     * Tag for log output; presentShowcaseSequence also uses it as the single-use key for the help
     * sequence.
     */
    private static final String TAG = DetalleLineaActivity.class.getSimpleName();

    private TextView nombreLinea;
    private ImageView iconoLinea;
    /**
     * Route id and agency id from the intent extras; both stay null if no extras arrive, and they
     * are the key for every query and intent this activity builds.
     */
    private String lineaId = null;
    private String agency_id = null;
    /**
     * Copied from the extras but not read in this activity; the stop name extra is read into a
     * local instead.
     */
    private String stop = null;
    /**
     * Optional shape id from the extras, passed to the pager adapter and left null when the key is
     * missing.
     */
    private String shape = null;
    private String direction = "0";
    private ImageButton botonFavorito;
    /**
     * Content Uri of the line row; when it is non-null, fillData queries it directly instead of
     * building a where clause.
     */
    private Uri lineaUri;
    private TabsPagerAdapter adapter;
    private ViewPager pager;
    private TabLayout tabs;
    /**
     * Network state sampled once in onCreate; it picks the fragment types through the adapter and
     * gates the refresh action, and it is not updated if connectivity changes later.
     */
    private boolean hayRed;
/**
     * Handler para hacer click en el botón de marcar linea como favorita
     */

    View.OnClickListener botonFavoritoHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag holds the drawable id it currently shows, so the tag is what tells
            // this handler the current favourite state; fillData must have set the tag first, or
            // getTag() returns null and equals throws.
            ContentValues values = new ContentValues();
            Uri uri = MugiContentProvider.CONTENT_URI_FAVORITOS;
            // A line favourite is identified by type 1 plus the escaped route id and agency id,
            // the same condition fillData uses to read the state.
            String where = "(tipo_favoritos = 1) AND (codigo_favoritos = '" +
                    escaparSql(lineaId) + "') AND (agency_favoritos = '" + escaparSql(agency_id) + "')";

            if (botonFavorito.getTag().equals(R.drawable.noes_favorito)) {
                botonFavorito.setImageResource(R.drawable.es_favorito);
                botonFavorito.setTag(R.drawable.es_favorito);
                values.put("tipo_favoritos", 1);
                values.put("codigo_favoritos", lineaId);
                values.put("agency_favoritos", agency_id);
                // Adding inserts a new row without checking for an existing one; the delete branch
                // removes every row that matches the where clause.
                getContentResolver().insert(uri, values);
                Toast.makeText(DetalleLineaActivity.this, R.string.anadido_favoritos, Toast.LENGTH_SHORT).show();
            } else {
                botonFavorito.setImageResource(R.drawable.noes_favorito);
                botonFavorito.setTag(R.drawable.noes_favorito);
                getContentResolver().delete(uri, where, null);
                Toast.makeText(DetalleLineaActivity.this, R.string.eliminado_favoritos, Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_linea);
        nombreLinea = (TextView) findViewById(R.id.nombre_linea);
        botonFavorito = (ImageButton) findViewById(R.id.boton_favorito);
        RelativeLayout containerSentido=(RelativeLayout)findViewById(R.id.container_sentido);
        TextView nombreSentido=(TextView)findViewById(R.id.nombre_sentido);
        if (botonFavorito != null) {
            botonFavorito.setOnClickListener(botonFavoritoHandler);
        }
        iconoLinea = (ImageView) findViewById(R.id.icono_linea);

        Bundle extras = getIntent().getExtras();
        // Restores the line Uri from saved state first, so extras that carry the Uri key overwrite
        // it below.
        if (savedInstanceState != null) {
            Log.i(TAG, "savedInstanceState not null");
        }
        //Parsear parametros
        lineaUri = (savedInstanceState == null) ? null : (Uri) savedInstanceState
                .getParcelable("vnd.android.cursor.item/linea");

        // With no extras, fillData never runs, so the name, icon and favourite button keep their
        // layout defaults and the tag stays unset.
        if (extras != null) {
            //uri externa
            if (extras.containsKey("vnd.android.cursor.item/linea")) {
                lineaUri = extras.getParcelable("vnd.android.cursor.item/linea");
            }
            //id y agency
            lineaId = extras.getString("com.telrotec.attgmugi.ID_DATA_LINEA");
            // getString returns null for a missing key, so a missing id ends up as the text "null"
            // in the escaped SQL.
            agency_id = extras.getString("com.telrotec.attgmugi.ID_DATA_AGENCY");
            //stop y shape
            String stopName=null;
            // Shape, stop and stop name are optional; without their keys, shape and stop keep null
            // and the direction banner stays hidden.
            if (extras.containsKey("com.telrotec.attgmugi.ID_DATA_SHAPE")) {
                shape = extras.getString("com.telrotec.attgmugi.ID_DATA_SHAPE");
            }
            if(extras.containsKey("com.telrotec.attgmugi.ID_DATA_STOP")){
                stop=extras.getString("com.telrotec.attgmugi.ID_DATA_STOP");
            }
            if(extras.containsKey("com.telrotec.attgmugi.ID_STOP_NAME")){
                stopName=extras.getString("com.telrotec.attgmugi.ID_STOP_NAME");
            }
            Log.i(TAG,"id "+lineaId+" agency "+agency_id+" stopName "+stopName+" shape "+shape);
            //se muestra el nombre del sentido si se ha pasado el nombre de la parada
            if(stopName!=null){
                Log.i(TAG,"dentro");
               // The direction container is shown only when a stop name was passed, and its text
               // is that stop name; fillData runs right after this block, still inside the extras
               // check.
               containerSentido.setVisibility(View.VISIBLE);
                nombreSentido.setText(stopName);
            }

            // Populamos la actividad
            fillData(lineaUri);
        }

        //Cosas del toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        configureToolbar(toolbar, "DL");
        // The adapter is built after the extras are parsed because it takes lineaId, shape and
        // agency_id; the network flag and the activity-type string decide what it creates.
        hayRed = Utils.Operations.isNetworkAvailable(this);
        //Crear los tabs
        adapter = new TabsPagerAdapter(getSupportFragmentManager(), lineaId, shape,
                agency_id, "com.telrotec.attgmugi.activity.DETALLELINEA", getApplicationContext(), hayRed);
        pager = (ViewPager) findViewById(R.id.pager);
        if (pager != null) {
            pager.setAdapter(adapter);
        }
        tabs = (TabLayout) findViewById(R.id.tabs);
        if (tabs != null) {
            tabs.setupWithViewPager(pager);
        }
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.material_primary_dark_blue));
    }

    /**
     * Escapa las comillas simples de un valor para usarlo dentro de una condicion SQL
     */
    private static String escaparSql(String valor) {
        // String.valueOf turns null into the text "null" rather than throwing; each single quote
        // is doubled, so a'b becomes a''b and stays inside the quoted SQL literal.
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Rellena los datos segun la id de la linea
     */

    private void fillData(Uri uri) {
        // A null Uri switches to a table query with a where clause on route id and agency id; a
        // given Uri is queried with no selection.
        String where = null;
        if (uri == null) {
            uri = MugiContentProvider.CONTENT_URI_LINEAS;
            where = "(route_id = '" + escaparSql(lineaId) + "') AND (agency_id = '" + escaparSql(agency_id) + "')";
        }
        String[] projection = {"_id", "route_long_name",
                "route_short_name", "route_id", "favorito",
                "transporte"};

        Cursor cursor = getContentResolver().query(uri,
                projection, where, null, null);
        // A line with no row here (not in the downloaded tables) leaves the name and icon empty.
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first row is used if several match.
            String label = cursor.getString(cursor.getColumnIndexOrThrow(
                    "route_short_name"));
            // An empty short name or one of the three listed codes shows only the long name; any
            // other short name is prefixed, so short "5" and long "Centro" give "5 - Centro".
            if (label.equals("") || label.equals("A1") || label.equals("A2") || label.equals("A3")) {
                label = cursor.getString(cursor.getColumnIndexOrThrow(
                        "route_long_name"));
            } else {
                label += " - " + cursor.getString(cursor.getColumnIndexOrThrow(
                        "route_long_name"));
            }
            nombreLinea.setText(label);
            String transporte = cursor.getString(cursor.getColumnIndexOrThrow("transporte"));
            // Only the exact value "bus" gets the bus icon; any other transport value, including a
            // differently cased one, gets the train icon.
            if (transporte.equals("bus")) {
                iconoLinea.setImageResource(R.drawable.bus);
            } else {
                iconoLinea.setImageResource(R.drawable.tren);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        String[] projectionFavoritos = {"_id", "tipo_favoritos",
                "codigo_favoritos"};
        // Same condition as the click handler, so the state read here matches the rows the handler
        // inserts and deletes.
        String whereFavoritos = "(tipo_favoritos = 1) AND (codigo_favoritos = '" +
                escaparSql(lineaId) + "') AND (agency_favoritos = '" + escaparSql(agency_id) + "')";
        Cursor cursorFavoritos = getContentResolver().query(MugiContentProvider.CONTENT_URI_FAVORITOS,
                projectionFavoritos, whereFavoritos, null, null);
        // The tag is written together with the image because the click handler reads the tag, not
        // the drawable, to choose between insert and delete.
        if (cursorFavoritos != null) {
            if (cursorFavoritos.moveToFirst()) {
                botonFavorito.setImageResource(R.drawable.es_favorito);
                botonFavorito.setTag(R.drawable.es_favorito);
            } else {
                botonFavorito.setImageResource(R.drawable.noes_favorito);
                botonFavorito.setTag(R.drawable.noes_favorito);
            }
            cursorFavoritos.close();
        }
    }

    /**
     * accion desde ParadasLineaFragment, la parada N ha sido seleccionada
     *
     * @param id id de la parada seleccionada
     */
    @Override
    public void onFragmentParadasLineaInteraction(String id, String trip, boolean verHorarios) {
        // Offline selections go through irAParadaOffLine, which passes a parada Uri and the trip.
        Log.i(TAG, "accion desde ParadasLineaFragment parada seleccioanda" + trip);
        irAParadaOffLine(id, trip, verHorarios);
    }

    /**
     * accion desde ParadasLineaFragmentOnline
     *
     * @param id  id de la parada seleccionada
     * @param stop - stop_rel, relacionado con stops.txt GTF
     */
    @Override
    public void onFragmentParadasLineaOnlineInteraction(String id, String stop) {
        Log.i(TAG, "accion desde ParadasLineaFragmentOnline " + id + " stop_rel " + stop);

        // The online path sends the stop id and stop_rel with no parada Uri, plus this line's
        // route and agency ids.
        Intent intent = new Intent(getApplicationContext(), DetalleParadaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("com.telrotec.attgmugi.ID_DATA_EXTRA",id);
        bundle.putString("com.telrotec.attgmugi.ID_DATA_STOP", stop);
        bundle.putString("com.telrotec.attgmugi.ID_DATA_LINEA", lineaId);
        bundle.putString("com.telrotec.attgmugi.ID_DATA_AGENCY", agency_id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(String idLinea, String idLineaRel, String nombre, String detalles) {
        //sin accion en esta actividad
    }

    @Override
    public void onFragmentParadasTripInteraction() {
        // Tab 0 is cast to ParadasLineaFragmentOnline, so this callback depends on the online
        // fragment being registered at position 0; a null or different fragment there throws.
        Log.i(TAG, "onFragmentParadasTripInteraction");
        ((ParadasLineaFragmentOnline) adapter.getRegisteredFragment(0)).cerrarTripFragment();
    }

    private void presentShowcaseSequence() {
        // Resetting the single-use record under TAG lets the sequence play on every call, not just
        // the first one.
        MaterialShowcaseView.resetSingleUse(this, TAG);
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500L);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);
        sequence.setConfig(config);
        // On the first tab the steps depend on the fragment type: title, favourite button and
        // tabs, then the map and list when online, or just the list offline; any other tab gets
        // one final step on the title.
        if (pager.getCurrentItem() == 0) {
            Fragment fragment = adapter.getRegisteredFragment(pager.getCurrentItem());
            // This local shadows the field and reflects the live fragment type rather than the
            // network state sampled in onCreate.
            boolean hayRed = fragment instanceof ParadasLineaFragmentOnline;
            if (hayRed) {
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(this)
                                .setTarget(nombreLinea)
                                .setContentText(R.string.ayuda_detalle_linea_3)
                                .setDismissOnTouch(true)
                                .setDismissText(R.string.a_siguiente)
                                .withRectangleShape()
                                .build());
            } else {
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(this)
                                .setTarget(nombreLinea)
                                .setContentText(R.string.ayuda_detalle_linea_4)
                                .setDismissOnTouch(true)
                                .setDismissText(R.string.a_siguiente)
                                .withRectangleShape()
                                .build());
            }
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(botonFavorito)
                            .setDismissText(R.string.a_siguiente)
                            .setContentText(R.string.ayuda_detalle_linea_1)
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build());
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(tabs)
                            .setDismissText(R.string.a_siguiente)
                            .setContentText(R.string.ayuda_detalle_linea_2)
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build());
            if (hayRed) {
                ParadasLineaFragmentOnline paradasLineaFragmentOnline =
                        (ParadasLineaFragmentOnline) fragment;
                // The map and list steps are added only once the fragment's list view exists, so
                // calling this before the list is built shows only the first three steps.
                if (paradasLineaFragmentOnline.getItemList() != null) {
                    sequence.addSequenceItem(
                            new MaterialShowcaseView.Builder(this)
                                    .setTarget(paradasLineaFragmentOnline.getMap())
                                    .setDismissText(R.string.a_siguiente)
                                    .setContentText(R.string.ayuda_detalle_linea_5)
                                    .setDismissOnTouch(true)
                                    .withRectangleShape()
                                    .build());
                    sequence.addSequenceItem(
                            new MaterialShowcaseView.Builder(this)
                                    .setTarget(paradasLineaFragmentOnline.getItemList())
                                    .setDismissText(R.string.a_finalizar)
                                    .setContentText(R.string.ayuda_detalle_linea_6)
                                    .setDismissOnTouch(true)
                                    .withRectangleShape()
                                    .build());
                }
            } else {
                ParadasLineaFragment paradasLineaFragment = (ParadasLineaFragment) fragment;
                if (paradasLineaFragment.getItemList() != null) {
                    sequence.addSequenceItem(
                            new MaterialShowcaseView.Builder(this)
                                    .setTarget(paradasLineaFragment.getItemList())
                                    .setContentText(R.string.ayuda_detalle_linea_6)
                                    .setDismissOnTouch(true)
                                    .setDismissText(R.string.a_finalizar)
                                    .withRectangleShape()
                                    .build());
                }
            }
        } else {
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(nombreLinea)
                            .setContentText(R.string.ayuda_detalle_linea_7)
                            .setDismissOnTouch(true)
                            .setDismissText(R.string.a_finalizar)
                            .withRectangleShape()
                            .build());
        }
        // Steps play in the order added, each closed by touch; the last one added on each path
        // uses the finish text.
        sequence.start();
    }

    /*
    Toolbar
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh acts only on the first tab and only when the network was up at creation, because
        // actualizarParadasLinea casts that tab to the online fragment; in every case the item is
        // consumed.
        if (id == R.id.action_refresh) {
            if (pager.getCurrentItem() == 0) {
                if (hayRed) {
                    actualizarParadasLinea();
                }
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Boton para ir a home desde el toolbar
     *
     * @param view
     */
    @Override
    public void iraHome(View view) {
        // The "link" extra is set to true for HomeActivity.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("link", true);
        startActivity(intent);
    }

    /**
     * Boton para ir a la web (BrowserActivity) desde el toolbar
     *
     * @param view
     */
    public void verAyuda(View view) {
        Intent intent = new Intent(this, BrowserActivity.class);
        // Only the language code is compared, so any Spanish locale gets the Spanish page and
        // every other language gets the default page.
        Locale locale = getResources().getConfiguration().locale;
        Log.i(TAG, "locale " + locale.getLanguage());
        if (locale.getLanguage().equals("es")) {
            intent.putExtra("URL", "https://www.transporte.example/index.php/es/");
        } else {
            intent.putExtra("URL", "https://www.transporte.example/");
        }
        startActivity(intent);
    }

    private void actualizarParadasLinea() {
        // The cast assumes the current tab holds the online fragment, which onOptionsItemSelected
        // ensures by checking tab 0 and hayRed first.
        ParadasLineaFragmentOnline fragment = (ParadasLineaFragmentOnline)
                adapter.getRegisteredFragment(pager.getCurrentItem());
        fragment.getParadasLineaRecorrido();

    }

    private void irAParadaOffLine(String id, String trip, boolean verHorarios) {
        Intent intent = new Intent(getApplicationContext(), DetalleParadaActivity.class);
        // The stop Uri is the paradas content Uri with the stop id appended as the last path
        // segment, for example id 12 gives CONTENT_URI_PARADAS/12.
        Uri uri = Uri.parse(MugiContentProvider.CONTENT_URI_PARADAS + "/" + id);
        Bundle bundle = new Bundle();
        bundle.putParcelable("vnd.android.cursor.item/parada", uri);
        // The offline path sends the trip under ID_DATA_EXTRA together with a parada Uri, while
        // the online path sends the stop id under ID_DATA_EXTRA and its stop_rel under ID_DATA_STOP.
        bundle.putString("com.telrotec.attgmugi.ID_DATA_EXTRA",trip);
        bundle.putString("com.telrotec.attgmugi.ID_DATA_LINEA", lineaId);
        bundle.putString("com.telrotec.attgmugi.ID_DATA_AGENCY", agency_id);
        // verHorarios is passed on as a boolean extra from the offline fragment's callback.
        bundle.putBoolean("verHorarios", verHorarios);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Changing direction just returns to the previous screen.
     */
    public void cambiarSentido(View view){
        onBackPressed();
    }
}
