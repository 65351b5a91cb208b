/*
 * Hosts a tabbed ViewPager of lines and stops for the line type passed in the intent and listens
 * to those fragments and to DestinosDialogFragment. Choosing a line asks the web service for its
 * routes when the network is up and opens a destinations dialog; offline it goes straight to
 * DetalleLineaActivity with a content-provider URI. Choosing a stop or a destination opens the
 * matching detail activity with extras. The help menu item builds a MaterialShowcaseSequence tour
 * whose steps depend on the current tab.
 */
package com.telrotec.attgmugi.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.SmartFragmentStatePagerAdapter;
import com.telrotec.attgmugi.adapters.TabsPagerAdapter;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.fragments.DestinosDialogFragment;
import com.telrotec.attgmugi.fragments.LineasFragment;
import com.telrotec.attgmugi.fragments.ParadasFragment;
import com.telrotec.attgmugi.model.Recorridos;
import com.telrotec.attgmugi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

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

public class LineasParadasActivity extends AppCompatActivity implements LineasFragment.OnFragmentInteractionListener, ParadasFragment.OnFragmentParadasInteractionListener, DestinosDialogFragment.OnDestinosDialogFragmentInteractionListener {

    /**
     * Identifies the tour's single-use record; presentShowcaseSequence clears that record before
     * every run.
     */
    private static final String SHOWCASE_ID = "sequence example";
    private static final String TAG = LineasParadasActivity.class.getSimpleName();
    /**
     * Held as SmartFragmentStatePagerAdapter so presentShowcaseSequence can fetch the live
     * fragment for a tab through getRegisteredFragment.
     */
    private SmartFragmentStatePagerAdapter adapter;
    private ViewPager pager;
    /**
     * Read from the intent in onCreate and saved with the instance state; the value restored in
     * onRestoreInstanceState arrives after the adapter has already been built from the intent.
     */
    private String tipo_linea;
    /**
     * Shared by onFragmentInteraction, its callbacks and OnFragmentInitialized, all of which may
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    private TabLayout tabs;
    private Toolbar LPToolbar;
    private DestinosDialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineas_paradas);
        LPToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(LPToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);
        Bundle extras = getIntent().getExtras();
        // Without extras tipo_linea stays null and is passed to the adapter as null.
        if(extras!=null) {
            tipo_linea = extras.getString("com.telrotec.attgmugi.TIPO_DATA_EXTRA");
        }
        // The two empty strings, the action string and false are handed to TabsPagerAdapter
        // unchanged; the application context is used rather than the activity.
        adapter = new TabsPagerAdapter(getSupportFragmentManager(), tipo_linea, "", "", "com.telrotec.attgmugi.activity.LINEASPARADAS", this.getApplicationContext(), false);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tabs = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's pages and keeps tab selection and
        // swiping in step.
        tabs.setupWithViewPager(pager);
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.material_primary_dark_blue));
    }

    @Override
    public void onFragmentInteraction(String id_data, final String route_id, String mostrar_errores, final String agency_id) {
        // A new OkHttp client with BASIC logging and a new Retrofit instance are built on every
        // line tap, so request and response lines are logged each time.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit saveservice = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        MugiApi mugiapi = saveservice.create(MugiApi.class);
        Log.i(TAG, "accion desde LineasFragment "+id_data);
        // The network check chooses the path: online shows the destinations dialog, offline opens
        // the line detail directly.
        if(Utils.Operations.isNetworkAvailable(getApplicationContext())){
            progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.espere), this.getResources().getString(R.string.obteniendo_linea), true);
            // Only route_id and agency_id reach the service; id_data is used only on the offline
            // path and mostrar_errores not at all.
            Call<List<Recorridos>> lineas = mugiapi.getRecorridosLinea(route_id, agency_id);
            lineas.enqueue(new Callback<List<Recorridos>>() {
                @Override
                public void onResponse(Call<List<Recorridos>> call, Response<List<Recorridos>> response) {
                    List<Recorridos> recorridos = response.body();
                    // an error response has no body
                    if(recorridos != null && recorridos.size() > 0) {
                        // The tag lookup keeps a second response, e.g. from a quick double tap,
                        // from stacking another dialog.
                        if (getSupportFragmentManager().findFragmentByTag("destinosDialogFragment") == null) {
                            // The cast relies on the converter having produced an ArrayList for
                            // the list body.
                            dialogFragment = DestinosDialogFragment.newInstance((ArrayList<Recorridos>) recorridos, agency_id, route_id);
                            dialogFragment.show(getSupportFragmentManager(), "destinosDialogFragment");
                        }
                    } else {
                        Toast.makeText(LineasParadasActivity.this.getApplicationContext(), LineasParadasActivity.this.getResources().getString(R.string.linea_fuera_servicio), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<Recorridos>> call, Throwable t) {
                    // A failed call only logs and closes the dialog, giving no toast.
                    Log.i(TAG, "Error del WS " + t.getMessage());
                    progressDialog.dismiss();
                }
            });
        } else {
            // Offline the line is identified by a content-provider item URI, e.g. id_data "12"
            // gives CONTENT_URI_LINEAS followed by "/12", alongside the route and agency ids.
            Intent intent = new Intent(this.getApplicationContext(), DetalleLineaActivity.class);
            Uri todoUri = Uri.parse(MugiContentProvider.CONTENT_URI_LINEAS+"/"+id_data);
            Bundle extras = new Bundle();
            extras.putParcelable("vnd.android.cursor.item/linea", todoUri);
            extras.putString("com.telrotec.attgmugi.ID_DATA_LINEA", route_id);
            extras.putString("com.telrotec.attgmugi.ID_DATA_AGENCY", agency_id);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    @Override
    public void OnFragmentInitialized() {
        // Guarded so a dialog already closed by a callback is not dismissed twice.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState "+tipo_linea);
        // Stored before calling super so the value goes into the same bundle the framework saves.
        savedInstanceState.putString("com.telrotec.attgmugi.TIPO_DATA_EXTRA", tipo_linea);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            tipo_linea = savedInstanceState.getString("com.telrotec.attgmugi.TIPO_DATA_EXTRA");
        }
    }

    @Override
    public void onFragmentParadasInteraction(String id_data, String mostrar_errores, String stop_id) {
        Log.i(TAG, "accion desde ParadasFragment "+stop_id);
        Intent intent = new Intent(this.getApplicationContext(), DetalleParadaActivity.class);
        Uri todoUri = Uri.parse(MugiContentProvider.CONTENT_URI_PARADAS+"/"+id_data);
        Bundle extras = new Bundle();
        extras.putParcelable("vnd.android.cursor.item/parada", todoUri);
        extras.putString("com.telrotec.attgmugi.ID_DATA_STOP", stop_id);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ayuda, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;
            case R.id.action_info:
                // The current tab index decides which tour steps are added.
                presentShowcaseSequence(pager.getCurrentItem());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void iraHome(View view){
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("link", true);
        startActivity(intent);
    }

    @Override
    public void OnDestinosFragmentInteractionListener(Recorridos recorrido, String agency_id, String linea_id) {
        Log.i(TAG, "en activity parada "+recorrido.getRecorrido());
        Intent intent = new Intent(this.getApplicationContext(), DetalleLineaActivity.class);
        Bundle extras = new Bundle();
        extras.putString("com.telrotec.attgmugi.ID_DATA_SHAPE", recorrido.getShape());
        extras.putString("com.telrotec.attgmugi.ID_DATA_AGENCY", agency_id);
        extras.putString("com.telrotec.attgmugi.ID_DATA_LINEA", linea_id);
        extras.putString("com.telrotec.attgmugi.ID_STOP_NAME", recorrido.getRecorrido());
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void presentShowcaseSequence(int position) {
        // Clearing the single-use record lets the tour play again on every tap of the help item.
        MaterialShowcaseView.resetSingleUse(this, SHOWCASE_ID);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);

        sequence.setConfig(config);

        // The toolbar and tab steps always open the tour, before the tab-specific ones.
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(LPToolbar)
                        .setDismissText(R.string.a_siguiente)
                        .setContentText("¡En esta sección se encuentra el botón de refrescar posición a la derecha del logo, así como el botón de volver a la pantalla anterior a la izquierda del logo!")
                        .setDismissOnTouch(true)
                        .withRectangleShape()
                        .build()
        );

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(tabs)
                        .setDismissText(R.string.a_siguiente)
                        .setContentText("¡Las pestañas nos permiten pasar de una sección a otra. La sección seleccionada está subrayada, y para pasar a la otra sección podemos o bien pulsar en la pestaña o arrastrar la pantalla en un movimiento similar a pasar de página. !")
                        .setDismissOnTouch(true)
                        .withRectangleShape()
                        .build()
        );

        // Index 0 is treated as the lines tab and anything else as the stops tab, so this depends
        // on the adapter's page order.
        if(position == 0){
            // The cast assumes the fragment at index 0 is a LineasFragment that the adapter has
            // registered.
            final LineasFragment registeredFragmentLineas = (LineasFragment) adapter.getRegisteredFragment(position);
            Log.i(TAG, " vista del item "+registeredFragmentLineas.getItemList());
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(registeredFragmentLineas.getSearch())
                            .setDismissText(R.string.a_siguiente)
                            .setContentText("¡Esta sección nos permite filtras las líneas por su nombre o código!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );

            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(registeredFragmentLineas.getDiurno())
                            .setDismissText(R.string.a_siguiente)
                            .setContentText("¡Este botón filtra los transportes mostrando sólo aquellos que son diurnos!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );

            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(registeredFragmentLineas.getNocturno())
                            .setDismissText(R.string.a_siguiente)
                            .setContentText("¡Este botón filtra los transportes mostrando sólo aquellos que son nocturnos!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
            // The list step is added only when the fragment reports a list view, e.g. not before
            // its list exists.
            if(registeredFragmentLineas.getItemList() != null) {
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(this)
                                .setTarget(registeredFragmentLineas.getItemList())
                                .setDismissText(R.string.a_siguiente)
                                .setContentText("¡Cada línea muestra el código de línea y el nombre. Al pulsar en la línea, iremos al detalle de la misma!")
                                .setDismissOnTouch(true)
                                .withRectangleShape()
                                .build()
                );
            }
        } else {
            // Every index other than 0 is cast to ParadasFragment.
            final ParadasFragment registeredFragmentParadas = (ParadasFragment) adapter.getRegisteredFragment(position);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(this)
                            .setTarget(registeredFragmentParadas.getSearch())
                            .setDismissText(R.string.a_siguiente)
                            .setContentText("¡Esta sección nos permite filtrar las paradas por su nombre!")
                            .setDismissOnTouch(true)
                            .withRectangleShape()
                            .build()
            );
            // On the stops tab the list step is last and carries the finish label; on the lines
            // tab every step uses the next label.
            if(registeredFragmentParadas.getItemList() != null) {
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(this)
                                .setTarget(registeredFragmentParadas.getItemList())
                                .setDismissText(R.string.a_finalizar)
                                .setContentText("¡Cada línea del listado muestra el nombre de la paradas. Al pulsar en la parada, iremos al detalle de la misma!")
                                .setDismissOnTouch(true)
                                .withRectangleShape()
                                .build()
                );
            }
        }

        // Steps play in the order added, one after another with the configured half-second delay.
        sequence.start();
    }
}
