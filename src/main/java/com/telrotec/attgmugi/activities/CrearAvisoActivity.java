/*
 * Edits one alert, which is either new or passed in as a MiAviso extra, and then saves it locally
 * and on the web service. The user picks a line in LineasFragment, then a stop in ParadasFragment
 * (which needs the chosen route), a time in TimePickerFragment and weekdays in a
 * WeekdaysDataSource picker. Each callback writes into shared fields (route_id, agency_id,
 * parada_id, hora, listDias). guardarSitio validates those fields and inserts or updates a
 * content-provider row, choosing by whether uri is the collection URI or a row URI. It then calls
 * mandarAviso, which posts the same data through Retrofit and closes the screen only when the
 * service answers "true". Deleting reuses mandarAviso with activo 0 and removes the local row
 * after the service confirms.
 */
package com.telrotec.attgmugi.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.fragments.LineasFragment;
import com.telrotec.attgmugi.fragments.ParadasFragment;
import com.telrotec.attgmugi.fragments.TimePickerFragment;
import com.telrotec.attgmugi.model.MiAviso;
import com.touchboarder.weekdaysbuttons.WeekdaysDataItem;
import com.touchboarder.weekdaysbuttons.WeekdaysDataSource;

import java.util.ArrayList;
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
 * Registers itself as the listener for the line, stop and time fragments and for the weekday
 * picker, so every selection lands in this activity's fields.
 */
public class CrearAvisoActivity extends AppCompatActivity
        implements LineasFragment.OnFragmentInteractionListener,
        ParadasFragment.OnFragmentParadasInteractionListener, TimePickerFragment.OnTimeGet,
         WeekdaysDataSource.Callback {

    protected static final String TAG = CrearAvisoActivity.class.getSimpleName();
    private Toolbar toolbar;
    private RelativeLayout cabeceraLinea;
    private RelativeLayout cabeceraParada;
    private RelativeLayout cabeceraHora;
    private RelativeLayout cabeceraDia;
    private FrameLayout containerLinea;
    private FrameLayout containerParada;
    private RelativeLayout containerDias;
    private TextView nombreLinea;
    private TextView nombreParada;
    private TextView horaSeleccionada;
    private TextView diasSeleccionados;
    private EditText nombreAviso;
    private ToggleButton toogle;
    private LineasFragment lineasFragment;
    private FragmentManager manager;
    /**
     * Chosen time without seconds; mandarAviso appends ":00" before sending it.
     */
    private String hora;
    private String route_id;
    private String parada_id;
    private String agency_id;
    private MugiApi mugiapi;
    /**
     * Count of active alerts supplied by the caller in the extras; guardarSitio compares it with 3
     * to cap active alerts.
     */
    private int avisosActivos = 0;
    /**
     * Stays null until the weekday picker reports a selection in this session; guardarSitio then
     * copies its flags into arrayDias.
     */
    private ArrayList<WeekdaysDataItem> listDias;
    /**
     * Doubles as the mode flag: the bare collection URI means no row exists yet, while a URI
     * ending in a row id means the row is edited in place and can be deleted.
     */
    private Uri uri;
    /**
     * Seven 0/1 flags, Monday first, written to the columns lunes through domingo in that order
     * and sent to the service in the same order.
     */
    private int[] arrayDias = new int[7];
    private WeekdaysDataSource wds;
    /**
     * contadorPulsado counts text edits and contadorFin counts finished two-second timers; both
     * are read and written inside synchronized blocks on the activity because the timers run on
     * their own threads.
     */
    private int contadorPulsado;
    private int contadorFin;
    /**
     * Whether the edited alert was already active when opened, so re-saving it as active does not
     * count against the limit.
     */
    private boolean esActivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_aviso);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);
        cabeceraLinea = findViewById(R.id.cabecera_linea);
        cabeceraParada = findViewById(R.id.cabecera_parada);
        cabeceraHora = findViewById(R.id.cabecera_horas);
        cabeceraDia = findViewById(R.id.cabecera_dias);
        containerLinea = findViewById(R.id.container_linea);
        containerParada = findViewById(R.id.container_parada);
        containerDias = findViewById(R.id.container_dias);
        nombreLinea = findViewById(R.id.nombre_linea);
        nombreParada = findViewById(R.id.nombre_parada);
        horaSeleccionada = findViewById(R.id.hora_seleccionada);
        diasSeleccionados = findViewById(R.id.dias_seleccionados);
        nombreAviso = findViewById(R.id.nombre_aviso);
        toogle = findViewById(R.id.toggleButton);
        // Empty strings mark "not chosen yet"; the stop header and guardarSitio test for isEmpty.
        hora = "";
        parada_id = "";
        route_id = "";
        // Built once and re-attached by every replace when the line panel opens, so the panel
        // shows the same fragment instance each time.
        lineasFragment = LineasFragment.newInstance("ambos");
        manager = getSupportFragmentManager();
        contadorFin = 0;
        contadorPulsado = 0;
        esActivo = false;

        nombreAviso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text before the change, so the toast also appears
                // when a character is deleted from a 20-character name.
                if (s.length() == 20) {
                    Toast.makeText(CrearAvisoActivity.this, getResources().getString(R.string.max_tamanio_nombre), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Synchronized because the timer threads started in afterTextChanged read this
                // counter.
                synchronized (CrearAvisoActivity.this) {
                    contadorPulsado++;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Te esperas unos segundos y si no has vuelto a picar a nada entonces actuas
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        finally {
                            synchronized (CrearAvisoActivity.this) {
                                contadorFin++;
                                if (contadorPulsado == contadorFin) {
                                    ocultarTeclado();
                                }
                            }
                        }
                    }
                };
                t.start();
            }
        });

        cabeceraLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the line panel; the fragment is attached only when the panel opens.
                if (containerLinea.getVisibility() == View.GONE) {

                    containerLinea.setVisibility(View.VISIBLE);

                    FragmentTransaction transaction = manager.beginTransaction();

                    transaction.replace(R.id.container_linea, lineasFragment, "lineas_fragment_tag");
                    transaction.commit();
                } else {
                    containerLinea.setVisibility(View.GONE);
                }
            }
        });

        cabeceraParada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop list is built from the chosen route and agency, so a line has to be
                // picked first.
                if (!route_id.isEmpty()) {
                    if (containerParada.getVisibility() == View.GONE) {

                        containerParada.setVisibility(View.VISIBLE);

                        // A fresh stop fragment is made on every open so that it reflects the
                        // current route_id.
                        ParadasFragment fragment = ParadasFragment.newInstance("ambos", route_id, agency_id);

                        FragmentTransaction transaction = manager.beginTransaction();

                        transaction.replace(R.id.container_parada, fragment, "paradas_fragment_tag");
                        transaction.commit();
                    } else {
                        containerParada.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(CrearAvisoActivity.this, R.string.selecciona_linea, Toast.LENGTH_SHORT).show();
                }
            }
        });

        cabeceraHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen time comes back through timeGetted.
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        cabeceraDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (containerDias.getVisibility() == View.GONE) {
                    containerDias.setVisibility(View.VISIBLE);
                } else {
                    containerDias.setVisibility(View.GONE);
                }
            }
        });

        // The default means a new alert; the saved state or the extras below may replace it with a
        // row URI.
        uri = MugiContentProvider.CONTENT_URI_MIS_AVISOS;

        // Chequeo del bundle del on save
        if (savedInstanceState != null) {
            // Restoring rebuilds the weekday picker with its saved selection and keeps uri, so an
            // edit stays an edit after recreation.
            wds = WeekdaysDataSource.restoreState("wds_tag", savedInstanceState, this, this, null);
            nombreLinea.setText(savedInstanceState.getString("nombreLinea"));
            nombreParada.setText(savedInstanceState.getString("nombreParada"));
            hora = savedInstanceState.getString("hora");
            horaSeleccionada.setText(hora);
            diasSeleccionados.setText(savedInstanceState.getString("diasSeleccionados"));
            route_id = savedInstanceState.getString("route_id");
            parada_id = savedInstanceState.getString("parada_id");
            agency_id = savedInstanceState.getString("agency_id");
            uri = savedInstanceState.getParcelable("uri");
        } else {
            wds = new WeekdaysDataSource(CrearAvisoActivity.this, R.id.weekdays_stub)
                    .setFirstDayOfWeek(java.util.Calendar.MONDAY)
                    .setSelectedColorRes(R.color.material_primary_dark_blue)
                    .setUnselectedColorRes(R.color.divider)
                    .setTextColorUnselectedRes(R.color.icons)
                    .setFontTypeFace(Typeface.MONOSPACE) // custom typeface
                    .setFontBaseSize(14)
                    .setNumberOfLetters(3) // custom number of letters
                    .setFillWidth(true)
                    .start(CrearAvisoActivity.this);
        }

        // Si se pasa el objeto miAviso es porque se quiere editar de la lista de Mis Avisos
        Bundle extras = getIntent().getExtras();
        // Runs after the restore, so when a MiAviso extra is present its values overwrite any
        // restored ones each time the activity is created.
        if (extras != null) {
            if (extras.containsKey("miAviso")) {
                MiAviso miAviso = extras.getParcelable("miAviso");
                nombreLinea.setText(miAviso.getRoute_name());
                nombreParada.setText(miAviso.getStop_name());
                hora = miAviso.getHora();
                horaSeleccionada.setText(miAviso.getHora());
                route_id = miAviso.getRoute_id();
                agency_id = miAviso.getAgency_id();
                parada_id = miAviso.getParada_id();
                nombreAviso.setText(miAviso.getNombre());
                diasSeleccionados.setText(miAviso.getDias_text());
                // The stored flag is 1 for active and anything else for inactive.
                esActivo = miAviso.getActivo() == 1;
                toogle.setChecked(esActivo);
                int id = miAviso.getId();
                // Switches to the row URI, which makes guardarSitio update instead of insert and
                // lets the delete action reach the service.
                uri = Uri.withAppendedPath(MugiContentProvider.CONTENT_URI_MIS_AVISOS, Uri.encode(String.valueOf(id)));
                arrayDias = miAviso.getDias();
                // Turns the 0/1 flags into the values the picker receives: a selected day gets its
                // own index and an unselected day gets 8. For example, Monday and Wednesday as
                // {1,0,1,0,0,0,0} become {0,8,2,8,8,8,8}.
                int[] diasSelected = new int[7];
                for (int i = 0; i < arrayDias.length; i++) {
                    if (arrayDias[i] == 1) {
                        diasSelected[i] = i;
                    } else {
                        diasSelected[i] = 8;
                    }
                }
                wds.setSelectedDays(diasSelected);
            }
            // getInt yields 0 when the key is absent, so the limit check then treats the user as
            // having no active alerts.
            avisosActivos = extras.getInt("avisosActivos");
        }

        // Registro de las peticiones HTTP
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs whole request and response bodies for every call.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // The generated client is used only by mandarAviso.
        mugiapi = retrofit.create(MugiApi.class);
    }

    /**
     * Hides the soft keyboard for whatever view holds focus. The typing counters are reset only
     * when a view is focused, so otherwise they keep counting.
     */
    private void ocultarTeclado() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
            contadorFin = 0;
            contadorPulsado = 0;
        }
    }


    /**
     * Click handler for the save button. It syncs the day flags, checks that every field is filled
     * in, applies the three-active-alerts limit, writes the row and then sends it to the service.
     */
    public void guardarSitio(View v) {

        // Al guardar el aviso, actualizamos el Array de dias
        if (listDias != null) {
            for (int i = 0; i < listDias.size(); i++) {
                arrayDias[i] = listDias.get(i).isSelected() ? 1 : 0;
            }
        }

        // route_id and parada_id start as "" until a line and a stop are chosen. The visible time,
        // day text and name must all be non-empty.
        if (route_id == null || route_id.isEmpty() || parada_id == null || parada_id.isEmpty() || horaSeleccionada.getText().toString().isEmpty() || diasSeleccionados.getText().toString().isEmpty()
                || nombreAviso.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.rellena_campos, Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("activo", toogle.isChecked() ? 1 : 0);
            values.put("nombre", nombreAviso.getText().toString());
            values.put("route_id", route_id);
            values.put("route_name", nombreLinea.getText().toString());
            values.put("parada_id", parada_id);
            values.put("stop_name", nombreParada.getText().toString());
            values.put("hora", hora);
            values.put("lunes", arrayDias[0]);
            values.put("martes", arrayDias[1]);
            values.put("miercoles", arrayDias[2]);
            values.put("jueves", arrayDias[3]);
            values.put("viernes", arrayDias[4]);
            values.put("sabado", arrayDias[5]);
            values.put("domingo", arrayDias[6]);
            values.put("dias_text", diasSeleccionados.getText().toString());
            values.put("agency_id", agency_id);
            try {
                Log.i(TAG, "num avisosActivos antes del if "+avisosActivos + " toggle "+toogle.isChecked());
                Log.i(TAG, "uri.getLastPathSegment "+uri.getLastPathSegment());
                // A last segment of "mis_avisos" means uri is still the collection URI, so no row
                // exists and an insert is needed.
                if (uri.getLastPathSegment().equals("mis_avisos")) {
                    // A new alert can always be saved inactive; it is refused only when it would
                    // become a fourth active one.
                    if (toogle.isChecked() && avisosActivos == 3) {
                        Toast.makeText(this, R.string.avisos_maximos, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The insert returns the new row's URI, whose last segment becomes the id sent
                    // below and keeps later saves in update mode.
                    uri = getContentResolver().insert(uri, values);
                } else {
                    // An alert that was active when opened already counts among the three, so only
                    // switching an inactive one on is blocked.
                    if (toogle.isChecked() && avisosActivos == 3 && !esActivo) {
                        Toast.makeText(this, R.string.avisos_maximos, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getContentResolver().update(uri, values, null, null);
                }
                Toast.makeText(this, R.string.datos_guardados, Toast.LENGTH_SHORT).show();
                // MANDAR AL WS
                int id_externo = Integer.parseInt(uri.getLastPathSegment());
                Log.i(TAG, "id_externo "+id_externo);
                // The activo value is read back from values so that the service gets the same
                // state that was stored locally.
                mandarAviso(id_externo, values.getAsInteger("activo"),false);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "Error guardarSitio"+e.getMessage());
                Toast.makeText(this, "Error "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_eliminar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                Log.i(TAG, "action bar back clicked home");
                onBackPressed();
                return true;
            case R.id.action_delete:
                Log.i(TAG, "ander uri"+uri.getLastPathSegment());
                // Un aviso sin guardar solo cierra; uno guardado se desactiva en el servicio y se borra
                if (uri.getLastPathSegment().equals("mis_avisos")) {
                    finish();
                } else {
                    // Sends the row id with activo 0 and borrar true; the local row is deleted
                    // only in onResponse, after the service confirms.
                    mandarAviso(Integer.parseInt(uri.getLastPathSegment()), 0, true);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(String tipo, String route_id, String nombreLinea, String agency_id) {
        this.route_id = route_id;
        this.agency_id = agency_id;
        this.nombreLinea.setText(nombreLinea);
        containerLinea.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentParadasInteraction(String type, String nombre, String stop_id) {
        parada_id = stop_id;
        nombreParada.setText(nombre);
        containerParada.setVisibility(View.GONE);
    }

    @Override
    public void timeGetted(String hora) {
        // Both the field and the visible label are set, because guardarSitio validates the label
        // and sends the field.
        this.hora = hora;
        horaSeleccionada.setText(hora);
    }

    /**
     * Left empty; selections are handled in onWeekdaysSelected, which receives the whole list.
     */
    @Override
    public void onWeekdaysItemClicked(int i, WeekdaysDataItem weekdaysDataItem) {

    }

    @Override
    public void onWeekdaysSelected(int i, ArrayList<WeekdaysDataItem> arrayList) {
        listDias = arrayList;
        pintarDias(arrayList);
    }

    /**
     * Builds the day summary by prefixing each selected day's letters with a space, so two
     * selected days give " xxx yyy". With no day selected the text is empty, which makes
     * guardarSitio reject the save.
     */
    private void pintarDias(ArrayList<WeekdaysDataItem> filtered) {
        String aux = "";
        for (int i = 0; i < filtered.size(); i++) {
            if (filtered.get(i).isSelected()) {
                aux += " "+filtered.get(i).getLetters();
            }
        }
        Log.i(TAG, aux);
        listDias = filtered;
        diasSeleccionados.setText(aux);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here match the ones onCreate reads when the saved state is not null.
        super.onSaveInstanceState(outState);
        if (wds != null) {
            wds.saveState("wds_tag", outState);
        }
        outState.putString("nombreLinea", nombreLinea.getText().toString());
        outState.putString("nombreParada", nombreParada.getText().toString());
        outState.putString("hora", hora);
        outState.putString("route_id", route_id);
        outState.putString("parada_id", parada_id);
        outState.putString("diasSeleccionados", diasSeleccionados.getText().toString());
        outState.putString("agency_id", agency_id);
        outState.putParcelable("uri", uri);
    }

    /**
     * Posts the alert to the service. route_id and parada_id must be numeric strings because they
     * are parsed to int. Token and language come from shared preferences, with the defaults
     * "token" and "eu".
     */
    private void mandarAviso(int _id, int activo, final boolean borrar) {

        SharedPreferences preferences = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        final String token = preferences.getString("token", "token");
        String idioma = preferences.getString("idioma", "eu");

        // For example, "08:30" is sent as "08:30:00".
        String hora_completa = hora + ":00";

        Log.i(TAG, "idioma "+idioma+" parada "+nombreParada.getText().toString()+" linea "+nombreLinea.getText().toString());

        Call<String> call = mugiapi.insertarAlertas(_id, Integer.parseInt(route_id), Integer.parseInt(parada_id), hora_completa,
                arrayDias[0], arrayDias[1], arrayDias[2], arrayDias[3], arrayDias[4], arrayDias[5], arrayDias[6],
                activo, idioma, token, agency_id, nombreAviso.getText().toString(), nombreLinea.getText().toString());

        // enqueue runs the call asynchronously, and Retrofit on Android delivers these callbacks
        // on the main thread, so they can show toasts and finish.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i(TAG, "response "+response.body());
                // Only the literal body "true" counts as success; a null body or any other text
                // shows the error toast.
                if ("true".equals(response.body())) {
                    // Si todo va bien cerramos la actividad
                    // Si era un borrado borramos el aviso local
                    if (borrar) {
                        // uri is the row URI here, because the delete action calls this method
                        // only when uri is not the collection URI.
                        getContentResolver().delete(uri, null, null);
                        Toast.makeText(CrearAvisoActivity.this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
                    }
                    // The activity closes only on success. On failure it stays open for a retry,
                    // although a save has already written the local row.
                    finish();
                } else {
                    Toast.makeText(CrearAvisoActivity.this, R.string.error_operacion, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure leaves both the local row and the activity unchanged.
                Toast.makeText(CrearAvisoActivity.this, R.string.error_conexion, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "error de envio "+t.getMessage());
            }
        });
    }

    /**
     * Opens HomeActivity with the "link" extra set to true.
     */
    public void iraHome(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("link", true);
        startActivity(intent);
    }

    /**
     * Starts the guided highlight sequence and then opens BrowserActivity on a help page chosen by
     * whether the UI language is Spanish.
     */
    public void verAyuda(View v) {
        presentShowcaseSequence();
        Intent intent = new Intent(this, BrowserActivity.class);
        Locale current = getResources().getConfiguration().locale;
        Log.i(TAG, "locale "+current.getLanguage());
        if (current.getLanguage().equals("es")) {
            intent.putExtra("URL", "https://www.transit-card.example/index.php/es/");
        } else {
            intent.putExtra("URL", "https://www.transit-card.example/");
        }
        startActivity(intent);
    }

    private void presentShowcaseSequence() {
        // Resetting the single-use flag stored under TAG lets the sequence play on every help
        // request instead of only once.
        MaterialShowcaseView.resetSingleUse(this, TAG);
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        // Items appear in the order they are added: toolbar, name field, toggle, line, stop, time
        // and days headers, then the save button.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);

        Button guardar = findViewById(R.id.boton_guardar);

        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(toolbar)
                .setContentText(R.string.a_boton_borrar)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(nombreAviso)
                .setContentText(R.string.ayuda_crear_aviso_1)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(toogle)
                .setContentText(R.string.ayuda_crear_aviso_2)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(cabeceraLinea)
                .setContentText(R.string.ayuda_crear_aviso_3)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(cabeceraParada)
                .setContentText(R.string.ayuda_crear_aviso_4)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(cabeceraHora)
                .setContentText(R.string.ayuda_crear_aviso_5)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(cabeceraDia)
                .setContentText(R.string.ayuda_crear_aviso_6)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(guardar)
                .setContentText(R.string.ayuda_crear_aviso_7)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .build());
        sequence.start();
    }
}
