/*
 * Runs the app's home screen: onCreate wires the toolbar, a navigation drawer with a profile
 * header and a clickable banner, then reads location extras from the launching intent to decide
 * whether to start the address lookup, whose result AddressResultReceiver writes into the bottom
 * text. Many other public methods are view click handlers that build an Intent, sometimes with a
 * type extra or a language-dependent URL, and start another activity; several first show an
 * AlertDialog kept in the shared dialog field. Preferences in "my_shared_preferences" hold the
 * user name, registration flags and the chosen language, which setLocale writes before recreating
 * the activity. The static context and profileImage let cargarImagenHeader refresh the header from
 * outside, and onDestroy clears them.
 */
package com.telrotec.attgmugi.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.fragments.Bottom_Fragment;
import com.telrotec.attgmugi.model.MiSitio;
import com.telrotec.attgmugi.utils.Constants;
import com.telrotec.attgmugi.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Both Bottom_Fragment callbacks are handled here: buttonPressed toggles the top panel, and
 * sitioPulsado opens the planner with the tapped place as destination.
 */
public class HomeActivity extends BaseActivity implements Bottom_Fragment.OnButtonPressed, Bottom_Fragment.SitioPulsado {

    /**
     * topContainer is the panel that buttonPressed toggles and onResume shows again; banner opens
     * the planner with the last location.
     */
    private LinearLayout topContainer, banner;
    private FrameLayout buttomView;
    protected static final String TAG = HomeActivity.class.getSimpleName();
    private RelativeLayout tiposLineasContainer;
    private Bottom_Fragment m_bottomFragment;
    protected String mAddressOutput;
    private FragmentTransaction transaction;
    /**
     * Static so that cargarImagenHeader can reach the header image without an instance; onCreate
     * sets it and onDestroy clears it only in the instance that owns context.
     */
    private static CircleImageView profileImage;
    /**
     * Set to the newest HomeActivity in onCreate; cargarImagenHeader treats null as "no home
     * screen alive".
     */
    private static Context context;
    private ProgressBar mProgressBar;
    private TextView textBottom;
    /**
     * Set by the first back press and reset by a runnable posted 2000 ms later; a second press
     * inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView textUserName;
    /**
     * One dialog field shared by browser, browserpuntos, horariosparadas and selectIdioma; each
     * call overwrites it, and the option listeners dismiss whichever dialog was created last.
     */
    private AlertDialog dialog;
    private Toolbar homeToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.i(TAG, "onCreate HOME Iker");
        final Bundle data;
        // Assigned before the header image so cargarImagenHeader works as soon as the header
        // exists.
        context = this;
        homeToolbar = findViewById(R.id.toolbar);
        topContainer = findViewById(R.id.Top_Container_ID);
        banner = findViewById(R.id.planificador);
        textBottom = findViewById(R.id.texto_abajo);
        mProgressBar = findViewById(R.id.progress_bar);
        // Hidden from the start; the branches below and AddressResultReceiver also set it GONE.
        mProgressBar.setVisibility(View.GONE);
        navigationView = findViewById(R.id.navigation_view);
        drawerLayout = findViewById(R.id.drawer);

        LayoutInflater inflaterMain = LayoutInflater.from(this);
        // Inflated with no parent and then attached through addHeaderView, so its views are looked
        // up on headerView rather than through the activity's findViewById.
        View headerView = inflaterMain.inflate(R.layout.header, null);
        profileImage = headerView.findViewById(R.id.profile_image);
        textUserName = headerView.findViewById(R.id.username);

        navigationView.addHeaderView(headerView);

        m_bottomFragment = new Bottom_Fragment();

        getSupportFragmentManager();

        // Loads the stored profile picture into the header image through the static field that was
        // just assigned.
        Utils.getMyProfileFile(HomeActivity.profileImage, this);

        configureToolbar(homeToolbar, getString(R.string.home_bar));
        // A string resource is the fallback when no user name is stored; onResume repeats this
        // read so that a name changed elsewhere shows up.
        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        String username = mPrefs.getString("nombre_usuario", getResources().getString(R.string.nombre_usuario));
        textUserName.setText(username);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Keeps the menu entry at index 6 checked while a selection is handled; the drawer
                // listeners uncheck it and onResume checks it again. The menu needs at least seven
                // items, or getItem throws.
                navigationView.getMenu().getItem(6).setChecked(true);
                drawerLayout.closeDrawers();

                // Every case returns true so the tap counts as handled; an unknown id shows an
                // "Error" toast but still returns true.
                switch (item.getItemId()) {
                    case R.id.idioma: {
                        selectIdioma();
                        return true;
                    }
                    case R.id.sitios: {
                        iraSitios();
                        return true;
                    }
                    case R.id.avisos:{
                        // getCurrentFocus may return null here, which is harmless because
                        // iraAvisos and iraFavoritos do not read their View argument.
                        iraAvisos(getCurrentFocus());
                        return true;
                    }
                    case R.id.favoritos:{
                        iraFavoritos(getCurrentFocus());
                        return true;
                    }

                    case R.id.contacto:{
                        iraContacto();
                        return true;
                    }
                    case R.id.quienes_somos:{
                        iraQuienesSomos();
                        return true;
                    }
                    case R.id.tarjeta_mugi:{
                        iraValidar();
                        return true;
                    }
                    default:
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                        return true;
                }

            }
        });

        // Ties the navigation icon of homeToolbar to the drawer; calling syncState after
        // registering it aligns the icon with the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, homeToolbar,
                R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View v) {
                navigationView.getMenu().getItem(6).setChecked(false);
                super.onDrawerClosed(v);
            }

            @Override
            public void onDrawerOpened(View v) {
                navigationView.getMenu().getItem(6).setChecked(false);
                super.onDrawerOpened(v);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle sendData = new Bundle();
                // mLastLocation may still be null when no location came in the extras; the bundle
                // is passed on either way.
                sendData.putParcelable("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", mLastLocation);
                iraPlanificador(sendData);
            }
        });

        // The Handler is created on the thread running onCreate, the main thread, so
        // onReceiveResult can update views directly.
        mResultReceiver = new AddressResultReceiver(new Handler());
        mAddressRequested = true;

        data = getIntent().getExtras();
        // The "link" extra defaults to false when the intent does not carry it.
        boolean partida = getIntent().getBooleanExtra("link",false);

        // Without extras, mLastLocation and both GPS flags keep the values they already had.
        if(data != null) {
            mLastLocation = (Location) data.getParcelable("com.telrotec.attgmugi.LOCATION_DATA_EXTRA");
            permisionGpsActivated = data.getBoolean("com.telrotec.attgmugi.application.GPS_PERMISION");
            isGPSEnabled = data.getBoolean("com.telrotec.attgmugi.application.GPS_STATUS");
            Log.i(TAG,"extras no es null "+isGPSEnabled);
        }

        // Permission on, GPS on and a location present starts the address service; with no
        // location it calls updateAddressButton instead. With GPS off, or with no permission and
        // no "link" extra, only the progress bar is hidden. With no permission but "link" true,
        // updateAddressButton runs.
        if (permisionGpsActivated) {
            if (isGPSEnabled) {
                if(mLastLocation != null) {
                    Log.i(TAG,"startIntentService");
                    startIntentService();
                } else {
                    Log.i(TAG,"updateAddressButton");
                    updateAddressButton();
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
            }

        } else {
            if(partida) {
                Log.i(TAG,"Link pulsado, mAddressRequested "+mAddressRequested);
                updateAddressButton();
            } else
                mProgressBar.setVisibility(View.GONE);
        }

        // The language picker appears once on first launch; the flag is saved right after showing
        // it, so closing the dialog without choosing does not bring it back.
        boolean selectIdioma = mPrefs.getBoolean("idioma_inicializada",false);
        if (!selectIdioma) {
            selectIdioma();
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("idioma_inicializada", true);
            editor.apply();
        }

    }

    //Muestra u oculta el panel superior
    @Override
    public void buttonPressed() {

        // Anything other than GONE, including INVISIBLE, is treated as shown and becomes GONE.
        if (topContainer.getVisibility()== View.GONE) {
            topContainer.setVisibility(View.VISIBLE);

        } else {
            topContainer.setVisibility(View.GONE);
        }

    }

    /**
     * When neither the "usuario_registrado" nor the "usuario_check" flag is set, a dialog offers
     * the card screen or the external browser; otherwise the private-area page opens in the
     * external browser directly.
     */
    public void browser (View v) {
        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        boolean usuarioRegistrado = mPrefs.getBoolean("usuario_registrado",false);
        boolean usuarioChek = mPrefs.getBoolean("usuario_check",false);

        if (!usuarioRegistrado && !usuarioChek) {

            AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            //Rellenar el dialogo con el layout que hemos creado
            View dialogView = inflater.inflate(R.layout.alert_dialog_browser, null);

            final TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);

            TextView mitarjeta = (TextView) dialogView.findViewById(R.id.mitarjeta);
            mitarjeta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                    Intent intent = new Intent (HomeActivity.this,TarjetaMugiActivity.class);
                    startActivity(intent);

                }
            });

            TextView browser = (TextView) dialogView.findViewById(R.id.browser);

            browser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    Intent intent;

                    Resources res = getResources();
                    Locale myLocale = res.getConfiguration().locale;
                    Log.i(TAG,"locale "+myLocale.getLanguage());

                    // Only Spanish gets the "lan=es" page; every other language, including "fr"
                    // and "en" chosen in selectIdioma, gets "lan=eu". For example, after
                    // setLocale("en") getLanguage() returns "en" and the eu page opens.
                    if(myLocale.getLanguage().equals("es"))
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://areaprivada.transport.example/zona/Default.aspx?lan=es"));
                    else
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://areaprivada.transport.example/zona/Default.aspx?lan=eu"));
                    startActivity(intent);

                }
            });



            dialogoBuilder.setView(dialogView);
            dialog = dialogoBuilder.create();
            dialog.show();
        }
        else {

            Intent intent;

            Resources res = getResources();
            Locale myLocale = res.getConfiguration().locale;
            Log.i(TAG,"locale "+myLocale.getLanguage());

            if(myLocale.getLanguage().equals("es"))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://areaprivada.transport.example/zona/Default.aspx?lan=es"));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://areaprivada.transport.example/zona/Default.aspx?lan=eu"));
            startActivity(intent);

        }

    }

    /**
     * The dialog is shown whatever the preferences hold; unlike browser, both options open
     * BrowserActivity with a "URL" extra instead of an external browser.
     */
    public void browserpuntos (View v) {
        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);


            AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            //Rellenar el dialogo con el layout que hemos creado
            View dialogView = inflater.inflate(R.layout.alert_dialog_browserpuntos, null);

            final TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);

            TextView mitarjeta = (TextView) dialogView.findViewById(R.id.mitarjeta);
            mitarjeta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                    // The "mitarjeta" option loads the private-area page, with the same rule as
                    // browser: "es" gets the Spanish variant and everything else the eu one.
                    Intent intent = new Intent(HomeActivity.this, BrowserActivity.class);
                    Resources res = getResources();
                    Locale myLocale = res.getConfiguration().locale;
                    Log.i(TAG,"locale "+myLocale.getLanguage());

                    if(myLocale.getLanguage().equals("es"))
                        intent.putExtra("URL", "https://areaprivada.transport.example/zona/Default.aspx?lan=es");
                    else
                        intent.putExtra("URL", "https://areaprivada.transport.example/zona/Default.aspx?lan=eu");
                    startActivity(intent);

                }
            });

            TextView browser = (TextView) dialogView.findViewById(R.id.browser);

            browser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                    Intent intent = new Intent(HomeActivity.this, BrowserActivity.class);
                    Resources res = getResources();
                    Locale myLocale = res.getConfiguration().locale;
                    Log.i(TAG,"locale "+myLocale.getLanguage());

                    // The recharge-point map URL differs in both path and language segment between
                    // the Spanish and the eu variant.
                    if(myLocale.getLanguage().equals("es"))
                        intent.putExtra("URL", "https://www.card.example/index.php/es/mapa-de-puntos-de-recarga?cerca=1");
                    else
                        intent.putExtra("URL", "https://www.card.example/index.php/eu/txartela-kargatzeko-mapa?cerca=1");
                    startActivity(intent);

                }
            });


            dialogoBuilder.setView(dialogView);
            dialog = dialogoBuilder.create();
            dialog.show();


    }

    /**
     * Each of the three options passes "bus", "tren" or "ambos" as the type extra, the same values
     * iraLineas sends for its buttons.
     */
    public void horariosparadas (View v) {

        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);

        AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        //Rellenar el dialogo con el layout que hemos creado
        View dialogView = inflater.inflate(R.layout.alert_dialoghorarios, null);

        final TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);

        TextView bus = (TextView) dialogView.findViewById(R.id.bus);
        bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                Intent intent = new Intent(HomeActivity.this, LineasParadasActivity.class);
                intent.putExtra("com.telrotec.attgmugi.TIPO_DATA_EXTRA", "bus");
                startActivity(intent);

            }
        });

        TextView tren = (TextView) dialogView.findViewById(R.id.tren);

        tren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                Intent intent = new Intent(HomeActivity.this, LineasParadasActivity.class);
                intent.putExtra("com.telrotec.attgmugi.TIPO_DATA_EXTRA", "tren");
                startActivity(intent);

            }
        });

        TextView ambos = (TextView) dialogView.findViewById(R.id.ambos);

        ambos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                Intent intent = new Intent(HomeActivity.this, LineasParadasActivity.class);
                intent.putExtra("com.telrotec.attgmugi.TIPO_DATA_EXTRA", "ambos");
                startActivity(intent);

            }
        });

        dialogoBuilder.setView(dialogView);
        dialog = dialogoBuilder.create();
        dialog.show();




    }

    /**
     * Fades the button's alpha from 1 to 0.2 over 800 ms and back, repeating without end, so it
     * blinks until the animator is cancelled.
     */
    private static void parpadear(Button boton) {
        ObjectAnimator colorFade = ObjectAnimator.ofFloat(boton, "alpha", 1f, 0.2f);
        colorFade.setRepeatMode(ObjectAnimator.REVERSE);
        colorFade.setRepeatCount(ObjectAnimator.INFINITE);
        colorFade.setDuration(800);
        colorFade.start();



        }

    /**
     * Abrir la actividad del perfil
     */
    public void selectImage(View view) {

        iraPerfil();

    }

    /**
     * Chooses the type extra from the pressed button's id; any other id matches no case and
     * nothing is started.
     */
    public void iraLineas(View v){
        Intent intent = new Intent(this, LineasParadasActivity.class);

        switch(v.getId()) {
            case R.id.trenButton:
                intent.putExtra("com.telrotec.attgmugi.TIPO_DATA_EXTRA", "tren");
                startActivity(intent);
                break;

            case R.id.busButton:
                intent.putExtra("com.telrotec.attgmugi.TIPO_DATA_EXTRA", "bus");
                startActivity(intent);
                break;

            case R.id.ambosButton:
                intent.putExtra("com.telrotec.attgmugi.TIPO_DATA_EXTRA", "ambos");
                startActivity(intent);

        }

    }

    /**
     * The first press arms the flag and shows a toast; a second press within 2000 ms disconnects
     * the client and calls finishAffinity, which finishes this activity and those below it in the
     * task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            mGoogleApiClient.disconnect();
            finishAffinity();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.pulse_atras_salir, Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main looper, so the reset runs on the UI thread after 2000
        // ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Saves the code under "idioma", swaps the Locale in the resource configuration, then
     * recreates the activity so every layout and string reloads in that language; for example "eu"
     * builds new Locale("eu").
     */
    public void setLocale(String lang) {

        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("idioma", lang);
        editor.apply();

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // recreate runs onCreate again, where "idioma_inicializada" is already true, so the picker
        // does not open again.
        recreate();

    }

    /**
     * Offers four languages, "es", "eu", "fr" and "en"; each option calls setLocale, which
     * triggers recreate, and then dismisses the dialog.
     */
    public void selectIdioma () {

        AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        //Rellenar el dialogo con el layout que hemos creado
        View dialogView = inflater.inflate(R.layout.alert_dialog_base, null);

        final TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);
        //para establecer en que idioma está
        Resources res = getResources();
        // The current locale is read only for the log line.
        Locale myLocale = res.getConfiguration().locale;
        Log.i(TAG,"locale inicio "+myLocale.getLanguage());

        titulo.setText(getResources().getString(R.string.cambiar_idioma));

        TextView castellano = (TextView) dialogView.findViewById(R.id.castellano);

        castellano.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setLocale("es");
                dialog.dismiss();
            }
        });

        TextView euskera = (TextView) dialogView.findViewById(R.id.euskera);

        euskera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setLocale("eu");
                dialog.dismiss();
            }
        });

        TextView frances = (TextView) dialogView.findViewById(R.id.frances);

        frances.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setLocale("fr");
                dialog.dismiss();
            }
        });

        TextView ingles = (TextView) dialogView.findViewById(R.id.ingles);

        ingles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setLocale("en");
                dialog.dismiss();
            }
        });

        dialogoBuilder.setView(dialogView);
        dialog = dialogoBuilder.create();
        dialog.show();

    }

    public void cercademi(View v) {
        Intent intent = new Intent(this, QuieroIrAActivity.class);
        // The location extra can be null when none was received.
        intent.putExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", mLastLocation);
        startActivity(intent);
    }

    public void verProblema (View v) {
        Intent intent = new Intent(this, FormularioProblemaActivity.class);
        startActivity(intent);
    }

    private void iraContacto() {
        Intent intent = new Intent(this, FormularioContactoActivity.class);
        startActivity(intent);
    }

    public void iraMugiKlub(View v){
        Intent intent = new Intent(this, MugiKlubActivity.class);
        startActivity(intent);
    }

    private void iraPerfil() {
        Intent intent = new Intent(this, MiPerfilActivity.class);
        startActivity(intent);
    }

    /**
     * A null bundle just starts the planner without extras.
     */
    private void iraPlanificador(Bundle return_data){
        Intent intent = new Intent(this, PlanificadorActivity.class);
        if(return_data != null) {
            intent.putExtras(return_data);
        }
        startActivity(intent);
    }


    @Override
    public void sitioPulsado(MiSitio sitio) {
        Bundle sendData = new Bundle();
        sendData.putString("origen/Destino", "destino");
        sendData.putParcelable("latlon", new LatLng(Double.parseDouble(sitio.getLatitud()), Double.parseDouble(sitio.getLongitud())));
        iraPlanificador(sendData);
    }

    /**
     * Only users with "usuario_registrado" set get the alerts screen; unlike browser, the
     * "usuario_check" flag does not grant access here.
     */
    public void iraAvisos(View v){
        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        boolean usuarioRegistrado = mPrefs.getBoolean("usuario_registrado",false);

        if (usuarioRegistrado) {
            Intent intent = new Intent(this, MisAvisosActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.usuario_sin_acceso, Toast.LENGTH_LONG).show();
        }

    }

    private void iraSitios(){
        Intent intent = new Intent(this, MisSitiosActivity.class);
        startActivity(intent);
    }

    private void iraQuienesSomos(){
        Intent intent = new Intent(this, QuienesSomosActivity.class);
        startActivity(intent);
    }

    private void iraDesarrolladores() {

        Intent intent = new Intent(this, DesarrolladoresActivity.class);
        startActivity(intent);

    }

    /**
     * Favourites reuse the lines-and-stops screen, told apart by the "favoritos" type extra.
     */
    public void iraFavoritos(View v){
        Intent intent = new Intent(this, LineasParadasActivity.class);
        intent.putExtra("com.telrotec.attgmugi.TIPO_DATA_EXTRA", "favoritos");
        startActivity(intent);
    }

    public void mostrar (View v) {
    }

    private void iraValidar() {
        Intent intent = new Intent(this, TarjetaMugiActivity.class);
        startActivity(intent);
    }

    /**
     * An inner class, not static, so it can reach the progress bar, the bottom text and
     * mAddressOutput of the enclosing activity.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Display the address string sent from the intent service.
            mProgressBar.setVisibility(View.GONE);
            // The string is stored before the result code is checked, so mAddressOutput also holds
            // whatever a failed lookup sent, though only a success is shown.
            mAddressOutput = resultData.getString("com.telrotec.attgmugi.RESULT_DATA_KEY");

            // Any code other than SUCCESS_RESULT leaves the bottom text unchanged.
            if (resultCode == Constants.SUCCESS_RESULT) {
                Log.i(TAG,mAddressOutput);
                textBottom.setText(mAddressOutput);
            }
        }
    }


    @Override
    public void onResume() {
        // Checks the index 6 entry again after other screens, hides the buttons of the bottom
        // fragment when one is attached under "Frag_Bottom_tag", shows the top panel and reloads
        // the user name.
        navigationView.getMenu().getItem(6).setChecked(true);
        //ocultar los botones del fragment si estaba a la vista
        Bottom_Fragment fragmentDemo = (Bottom_Fragment) getSupportFragmentManager().findFragmentByTag("Frag_Bottom_tag");
        if (fragmentDemo != null) {
            fragmentDemo.setBotonesGone();
        }
        //Hacer visible el panel superior
        topContainer.setVisibility(View.VISIBLE);
        // El nombre puede haber cambiado en Mi perfil
        textUserName.setText(getSharedPreferences("my_shared_preferences", MODE_PRIVATE).getString("nombre_usuario", getResources().getString(R.string.nombre_usuario)));

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Los campos estáticos no retienen la actividad destruida ni su cabecera
        if (context == this) {
            // The check matters when recreate creates a new HomeActivity before the old one is
            // destroyed: the old instance then leaves the newer references in place.
            context = null;
            profileImage = null;
        }
        super.onDestroy();
    }

    /**
     * The context and image are static, overwritten by each onCreate and cleared when that
     * HomeActivity is destroyed, so this refreshes the header of the most recently created one.
     */
    public static void cargarImagenHeader() {
        // Does nothing when no HomeActivity is alive.
        if (context != null) {
            Utils.getMyProfileFile(HomeActivity.profileImage, context);
        }
    }
    /**
     * Shows a single showcase on the logo, then builds a two-step sequence over the drawer icon
     * and the logo under the id "SHOWCASE_ID", with 500 ms between steps.
     */
    private void mostrarAyuda() {
        final ImageView logo = (ImageView) homeToolbar.findViewById(R.id.toolbar_logo);
        final ImageView izda = (ImageView) homeToolbar.findViewById(R.id.toolbar_izda);
        final MenuItem action_refresh = (MenuItem) homeToolbar.findViewById(R.id.action_refresh);


        MaterialShowcaseView showcase = new MaterialShowcaseView.Builder(this)
                .setTarget(logo)
                .setDismissText("Entendido")
                .setContentText("¡Este botón le permite volver al Inicio desde cualquier pantalla")
                .setDelay(500)
                .show();


        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "SHOWCASE_ID");

        sequence.setConfig(config);

        sequence.addSequenceItem(izda,
                "¡Este botón le permite abrir el menú de navegación!",
                "Entendido");
        sequence.addSequenceItem(logo,
                "¡Este botón le permite volver al Inicio desde cualquier pantalla!",
                "Entendido");

        sequence.start();

    }

    /**
     * resetSingleUse clears the library's record for the TAG id, so this sequence, built under the
     * same id, plays again on every call rather than only once.
     */
    private void presentShowcaseSequence() {

        MaterialShowcaseView.resetSingleUse(this, TAG);

        final ImageView logo = (ImageView) homeToolbar.findViewById(R.id.toolbar_logo);
        final ImageButton sitiosButton = (ImageButton) findViewById(R.id.missitiosButton);
        final ImageButton alertasButton = (ImageButton) findViewById(R.id.alertasButton);
        final ImageButton favoritosButton = (ImageButton) findViewById(R.id.favoritosButton);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);
        sequence.setConfig(config);
                sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                        .setTarget(homeToolbar)
                        .setContentText(R.string.ayuda_home_1)
                        .setDismissOnTouch(true)
                        .setDismissText(R.string.a_siguiente)
                        .withRectangleShape()
                        .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(logo)
                .setContentText(R.string.ayuda_home_2)
                .setDismissText(R.string.a_siguiente)
                .setDismissOnTouch(true)
                .build());
        // The third and later steps depend on the top panel: when it is visible only the banner is
        // shown; otherwise the places, alerts and favourites buttons are shown in that order.
        if (topContainer.getVisibility() == View.VISIBLE)
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(banner)
                    .setContentText(R.string.ayuda_home_3)
                    .setDismissOnTouch(true)
                    .withRectangleShape()
                    .setDismissText(R.string.a_siguiente)
                    .build());
        else {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(sitiosButton)
                    .setContentText(R.string.ayuda_home_8)
                    .setDismissOnTouch(true)
                    .setDismissText(R.string.a_siguiente)
                    .build());
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(alertasButton)
                    .setContentText(R.string.ayuda_home_9)
                    .setDismissOnTouch(true)
                    .setDismissText(R.string.a_siguiente)
                    .build());
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(favoritosButton)
                    .setContentText(R.string.ayuda_home_11)
                    .setDismissOnTouch(true)
                    .setDismissText(R.string.a_siguiente)
                    .build());

        }

        sequence.start();
    }

    /**
     * Opens the help page inside BrowserActivity; a Spanish locale gets the "/es/" path, and every
     * other language gets the site root.
     */
    public void verAyuda (View v) {
        Intent intent = new Intent(this, BrowserActivity.class);
        Resources res = getResources();
        Locale myLocale = res.getConfiguration().locale;
        Log.i(TAG,"locale "+myLocale.getLanguage());

        if(myLocale.getLanguage().equals("es"))
            intent.putExtra("URL", "https://www.card.example/index.php/es/");
        else
            intent.putExtra("URL", "https://www.card.example/");
        startActivity(intent);

    }

}
