/*
 * Drives the app through what a user meets after launch: the splash load, Home with its drawer and
 * dialogs, the language choice, the in-app pages and push messages. It uses the Robolectric runner
 * CorredorMugi and the Anfitrion helper, which starts activities and exposes the test server. Each
 * test first calls restablecer on that server. Results are read as request counts per endpoint,
 * version dates stored through MugiContentProvider, toasts, dialogs, started intents and WebView
 * URLs. The private helpers turn these into lists and strings for the assertions; arrancarSplash
 * runs one whole splash start until the splash finishes.
 */
package com.telrotec.attgmugi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.telrotec.attgmugi.activities.BrowserActivity;
import com.telrotec.attgmugi.activities.DetalleLineaActivity;
import com.telrotec.attgmugi.activities.FormularioContactoActivity;
import com.telrotec.attgmugi.activities.HomeActivity;
import com.telrotec.attgmugi.activities.LineasParadasActivity;
import com.telrotec.attgmugi.activities.MisAvisosActivity;
import com.telrotec.attgmugi.activities.MisSitiosActivity;
import com.telrotec.attgmugi.activities.QuienesSomosActivity;
import com.telrotec.attgmugi.activities.SplashActivity;
import com.telrotec.attgmugi.activities.TarjetaMugiActivity;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.firebase.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Issue 10: the start from the launcher, Home, the language, the in-app pages and the push
 * notifications, as a user meets them, against the stand-in server.
 */
@RunWith(CorredorMugi.class)
public class ArranqueHomeTest {

    /**
     * Endpoint names whose request counts peticiones reports, in this fixed order, so a count list
     * such as 2, 1, 1, 1, 2 reads as lines, stops, routes, line timetables and stop-line
     * timetables.
     */
    private static final String[] TABLAS = {"getLineas", "getTodasParadas", "getTodasRutas", "getHorariosLineas", "getHorariosParadaLinea"};

    @Before
    public void preparar() {
        // Every count and stored-date assertion below assumes the server starts each test from
        // this call, so that, for example, the first start yields exactly one request per table.
        Anfitrion.servidor().restablecer();
    }

    // --- 1. Start ---

    @Test
    public void primerArranqueCargaTodoYLosSiguientesSoloLoCambiado() {
        // The first start downloads all five tables once and stores each table's date from the
        // version list; the intent that opened Home carries the permission flag, the location-on
        // flag and a location.
        ActivityController<HomeActivity> home = Anfitrion.arrancar();
        assertEquals(Arrays.asList(1, 1, 1, 1, 1), peticiones());
        assertEquals(Arrays.asList("2024-03-01 08:00:00", "2024-03-01 08:00:00", "2024-03-01 08:00:00",
                "2024-02-15 09:30:00", "2024-02-15 09:30:00"), versionesGuardadas());
        Intent intent = home.get().getIntent();
        assertTrue(intent.getBooleanExtra("com.telrotec.attgmugi.application.GPS_PERMISION", false));
        assertTrue(intent.getBooleanExtra("com.telrotec.attgmugi.application.GPS_STATUS", false));
        assertNotNull(intent.getParcelableExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA"));

        // The next start downloads only the tables whose date changed and stores their new dates.
        Anfitrion.servidor().cambiarVersion("lineas", "2025-01-10 07:00:00");
        // Only the first and fifth tables get a new date. Their counts go from 1 to 2, and only
        // their stored dates change, giving 2, 1, 1, 1, 2.
        Anfitrion.servidor().cambiarVersion("paradalinea", "2025-01-10 07:00:00");
        // Each later start goes through arrancarSplash with permission granted, so it runs until
        // the splash finishes.
        arrancarSplash(true);
        assertEquals(Arrays.asList(2, 1, 1, 1, 2), peticiones());
        assertEquals(Arrays.asList("2025-01-10 07:00:00", "2024-03-01 08:00:00", "2024-03-01 08:00:00",
                "2024-02-15 09:30:00", "2025-01-10 07:00:00"), versionesGuardadas());
        // And none when nothing changed.
        arrancarSplash(true);
        // Three starts so far (arrancar plus two arrancarSplash), each asking for the version list
        // once, while no table is downloaded again.
        assertEquals(3, Anfitrion.servidor().getRecibidos("getVersiones").size());
        assertEquals(Arrays.asList(2, 1, 1, 1, 2), peticiones());
    }

    @Test
    public void sinRedSigueConLosDatosGuardadosOAvisaSiNoHay() {
        // With no active network and nothing stored yet, the splash cannot load, so it must show
        // an alert dialog instead of going on.
        ConnectivityManager cm = (ConnectivityManager) Anfitrion.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The Anfitrion.gps(false) call comes before the splash is built. After the alert's
        // positive button, Home opens with the permission extra false.
        Anfitrion.gps(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the latest dialog is the androidx AlertDialog; a ProgressDialog or no dialog
        // keeps it waiting.
        assertTrue(Anfitrion.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The alert is identified by containing the nueva_BD string among its texts.
        assertTrue(Anfitrion.textos(dialogo.getWindow().getDecorView()).contains(splash.getString(R.string.nueva_BD)));
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The default true in getBooleanExtra makes the assertion fail if the extra is missing,
        // not only if it is true.
        assertFalse(Anfitrion.abrir(HomeActivity.class).get().getIntent()
                .getBooleanExtra("com.telrotec.attgmugi.application.GPS_PERMISION", true));
        // Without a network the splash never asks the server for versions.
        assertEquals(0, Anfitrion.servidor().getRecibidos("getVersiones").size());

        // With the data loaded once, a start without network goes on with it and warns.
        NetworkInfo conectada = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // One connected start loads and stores the data; the next start then has something to fall
        // back on.
        shadowOf(cm).setActiveNetworkInfo(conectada);
        arrancarSplash(true);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline with stored data: the sin_conexion toast is shown and the version request count
        // stays at the single one from the connected start.
        SplashActivity otra = arrancarSplash(true);
        assertEquals(otra.getString(R.string.sin_conexion), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Anfitrion.servidor().getRecibidos("getVersiones").size());

        // Network up but the server unreachable: the code's message, then Home with the stored data.
        shadowOf(cm).setActiveNetworkInfo(conectada);
        // With the network up but setCaido(true), the progress dialog must show a message
        // beginning "Fallo al actualizar los datos", and the splash must still finish and go on
        // with the stored data.
        Anfitrion.servidor().setCaido(true);
        final SplashActivity caida = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Anfitrion.esperar(() -> mensajeProgreso().startsWith("Fallo al actualizar los datos")));
        assertTrue(Anfitrion.esperar(caida::isFinishing));
        // An empty version list goes on the same way.
        Anfitrion.servidor().setCaido(false);
        // An empty versions list leads to the same message and the same finish as an unreachable
        // server.
        Anfitrion.servidor().vaciar("versiones");
        final SplashActivity vacia = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Anfitrion.esperar(() -> mensajeProgreso().startsWith("Fallo al actualizar los datos")));
        assertTrue(Anfitrion.esperar(vacia::isFinishing));
    }

    @Test
    public void unaTablaVaciaMuestraElFalloYVaAHome() {
        // Only the stops table comes back empty. The progress message then begins "Error al
        // obtener los nuevos datos", and Home still opens.
        Anfitrion.servidor().vaciar("paradas");
        Anfitrion.gps(true);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Anfitrion.esperar(() -> mensajeProgreso().startsWith("Error al obtener los nuevos datos")));
        assertNotNull(Anfitrion.abrir(HomeActivity.class));
        assertTrue(splash.isFinishing());
        // Nothing was stored as loaded, so the next start downloads everything again.
        assertTrue(versionesGuardadas().isEmpty());
    }

    /**
     * Covers the two routes to Home without a plain grant: a refused permission, and location
     * switched off with the settings screen answered either way.
     */
    @Test
    public void permisoDenegadoYRespuestaDeAjustesLleganAHome() {
        // Permission refused: the code's toast, and Home without permission.
        SplashActivity splash = arrancarSplash(false);
        // A refusal shows the gps_sin_permisos toast. Home then has no progress bar and an empty
        // address line.
        assertEquals(splash.getString(R.string.gps_sin_permisos), ShadowToast.getTextOfLatestToast());
        HomeActivity home = Anfitrion.abrir(HomeActivity.class).get();
        assertFalse(home.getIntent().getBooleanExtra("com.telrotec.attgmugi.application.GPS_PERMISION", true));
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("", ((TextView) home.findViewById(R.id.texto_abajo)).getText().toString());
        // One Home only, though both the refusal and the end of the load go there.
        final long fin = System.currentTimeMillis() + 2000;
        // Anfitrion.esperar is used only as a pause of about two seconds of wall time, so any late
        // start of Home would have happened by now.
        Anfitrion.esperar(() -> System.currentTimeMillis() > fin);
        Intent otro;
        // Drains every remaining started activity. abrir above already took the one Home, so none
        // left may target HomeActivity.
        while ((otro = siguiente()) != null) {
            // An intent without a component is compared as an empty class name, so implicit
            // intents pass.
            assertNotEquals(HomeActivity.class.getName(), otro.getComponent() == null ? "" : otro.getComponent().getClassName());
        }

        // Location off: the settings screen is asked; "cancel" and "ok" both end in Home.
        for (int respuesta : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            Anfitrion.gps(true);
            LocationManager lm = (LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE);
            // Both providers off makes the splash ask for the location settings screen even though
            // permission is granted.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            final SplashActivity otra = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // One-element array so the lambda can hand back the intent it found; a local variable
            // captured by a lambda must be effectively final.
            final ShadowActivity.IntentForResult[] pedida = new ShadowActivity.IntentForResult[1];
            assertTrue(Anfitrion.esperar(() -> (pedida[0] = shadowOf(otra).getNextStartedActivityForResult()) != null
                    && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(pedida[0].intent.getAction())));
            ShadowActivity.IntentForResult ajustes = pedida[0];
            // Delivers the chosen result to the splash as if the settings screen had returned.
            shadowOf(otra).receiveResult(ajustes.intent, respuesta, null);
            Intent intent = Anfitrion.abrir(HomeActivity.class).get().getIntent();
            // GPS_STATUS is true only for RESULT_OK, while the permission flag is true for both
            // answers.
            assertEquals(respuesta == Activity.RESULT_OK, intent.getBooleanExtra("com.telrotec.attgmugi.application.GPS_STATUS", false));
            assertTrue(intent.getBooleanExtra("com.telrotec.attgmugi.application.GPS_PERMISION", false));
        }
    }

    // --- 2. Home ---

    @Test
    public void elMenuLateralAbreCadaPantalla() {
        // Uses Anfitrion.arrancar() to get Home with the first-start language dialog showing.
        HomeActivity home = Anfitrion.arrancar().get();
        // Dismisses that dialog so drawer taps reach Home.
        ShadowDialog.getLatestDialog().dismiss();
        NavigationView menu = home.findViewById(R.id.navigation_view);
        // Pairs of menu item id and the activity that item must open; the raw Object rows need the
        // casts below.
        Object[][] entradas = {{R.id.sitios, MisSitiosActivity.class}, {R.id.favoritos, LineasParadasActivity.class},
                {R.id.contacto, FormularioContactoActivity.class}, {R.id.quienes_somos, QuienesSomosActivity.class},
                {R.id.tarjeta_mugi, TarjetaMugiActivity.class}};
        for (Object[] entrada : entradas) {
            // Triggers the drawer item as a tap would; abrir then expects that activity to have
            // been started.
            menu.getMenu().performIdentifierAction((Integer) entrada[0], 0);
            Anfitrion.abrir((Class<? extends Activity>) entrada[1]);
        }
        // My alerts: only for a registered user.
        menu.getMenu().performIdentifierAction(R.id.avisos, 0);
        // An unregistered user gets the usuario_sin_acceso toast instead of the alerts screen.
        assertEquals(home.getString(R.string.usuario_sin_acceso), ShadowToast.getTextOfLatestToast());
        // commit writes synchronously, so the flag is set before the next tap reads it.
        home.getSharedPreferences("my_shared_preferences", 0).edit().putBoolean("usuario_registrado", true).commit();
        menu.getMenu().performIdentifierAction(R.id.avisos, 0);
        Anfitrion.abrir(MisAvisosActivity.class);
        // The language item reopens the dialog whose texts include cambiar_idioma.
        menu.getMenu().performIdentifierAction(R.id.idioma, 0);
        assertTrue(Anfitrion.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.cambiar_idioma)));
    }

    @Test
    public void direccionPanelDeSitiosYAtrasDosVeces() {
        HomeActivity home = Anfitrion.arrancar().get();
        final TextView direccion = home.findViewById(R.id.texto_abajo);
        // Waits for the bottom line to show the address text expected from the test location.
        assertTrue(Anfitrion.esperar(() -> direccion.getText().toString().equals("Gipuzkoa Plaza, 20004 Donostia")));

        View arriba = home.findViewById(R.id.Top_Container_ID);
        View lista = home.findViewById(R.id.container_lista_iconos);
        // Opening the surroundings panel hides the top block and shows its buttons. The sites
        // button then toggles the icon list on and off, and a second panel tap restores the top.
        home.findViewById(R.id.mi_entorno_layout).performClick();
        assertEquals(View.GONE, arriba.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mi_entorno_botones_layout).getVisibility());
        home.findViewById(R.id.missitiosButton).performClick();
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.texto_2).getVisibility());
        home.findViewById(R.id.missitiosButton).performClick();
        assertEquals(View.GONE, lista.getVisibility());
        home.findViewById(R.id.mi_entorno_layout).performClick();
        assertEquals(View.VISIBLE, arriba.getVisibility());

        // The first back press only shows the pulse_atras_salir toast.
        home.onBackPressed();
        assertEquals(home.getString(R.string.pulse_atras_salir), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After 2100 ms the earlier press no longer counts, so this press again only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // Within 1500 ms of the last press, the next press finishes Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void dialogosDelNavegadorYAyudaAbrenSusPaginas() {
        HomeActivity home = Anfitrion.arrancar().get();
        // Dismisses the first-start language dialog, because the buttons sit under it.
        ShadowDialog.getLatestDialog().dismiss();
        // Private area: the external browser, the Basque page (the app starts in eu).
        boton(home, R.string.v_area_privada).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.browser).performClick();
        Intent externo = siguiente();
        assertEquals(Intent.ACTION_VIEW, externo.getAction());
        assertEquals("https://areaprivada.transport.example/zona/Default.aspx?lan=eu", externo.getDataString());
        boton(home, R.string.v_area_privada).performClick();
        // The card option of the same dialog opens TarjetaMugiActivity in the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.mitarjeta).performClick();
        Anfitrion.abrir(TarjetaMugiActivity.class);

        // Recharge points: both options open the in-app browser.
        boton(home, R.string.v_puntos_recarga).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.browser).performClick();
        assertEquals("https://www.card.example/index.php/eu/txartela-kargatzeko-mapa?cerca=1", paginaAbierta());
        boton(home, R.string.v_puntos_recarga).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mitarjeta).performClick();
        assertEquals("https://areaprivada.transport.example/zona/Default.aspx?lan=eu", paginaAbierta());

        // The help control is found by content description, not text, and opens the card site's
        // home page.
        ayuda(home).performClick();
        assertEquals("https://www.card.example/", paginaAbierta());
    }

    // --- 3. Language ---

    @Test
    public void elIdiomaElegidoSeVeEnTodasLasPantallasYSeGuarda() {
        // Here the first-start dialog is answered instead of dismissed, so the choice must reach
        // every later screen.
        ActivityController<HomeActivity> home = Anfitrion.arrancar();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // Choosing Castilian recreates Home with "Inicio" among its texts.
        dialogo.findViewById(R.id.castellano).performClick();
        Anfitrion.esperar(() -> true);
        assertTrue(Anfitrion.textos(home.get().getWindow().getDecorView()).contains("Inicio"));
        // The recreated Home does not ask again.
        assertTrue(ShadowDialog.getLatestDialog() == dialogo || !ShadowDialog.getLatestDialog().isShowing());
        boton(home.get(), R.string.v_puntos_recarga).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.browser).performClick();
        // The recharge map URL now has the Spanish path instead of the Basque one.
        assertEquals("https://www.card.example/index.php/es/mapa-de-puntos-de-recarga?cerca=1", paginaAbierta());

        // From the drawer: English.
        ((NavigationView) home.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.idioma, 0);
        // English chosen from the drawer changes Home and the about screen alike.
        ShadowDialog.getLatestDialog().findViewById(R.id.ingles).performClick();
        Anfitrion.esperar(() -> true);
        assertTrue(Anfitrion.textos(home.get().getWindow().getDecorView()).contains("Home"));
        ((NavigationView) home.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.quienes_somos, 0);
        QuienesSomosActivity quienes = Anfitrion.abrir(QuienesSomosActivity.class).get();
        assertTrue(Anfitrion.textos(quienes.getWindow().getDecorView()).contains("About us"));

        // The next start keeps English and does not ask again.
        arrancarSplash(true);
        HomeActivity otra = Anfitrion.abrir(HomeActivity.class).get();
        assertTrue(Anfitrion.textos(otra.getWindow().getDecorView()).contains("Home"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // --- 4. In-app pages ---

    @Test
    public void quienesSomosMuestraSuPagina() {
        HomeActivity home = Anfitrion.arrancar().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.quienes_somos, 0);
        QuienesSomosActivity quienes = Anfitrion.abrir(QuienesSomosActivity.class).get();
        List<String> textos = Anfitrion.textos(quienes.getWindow().getDecorView());
        // The about screen shows its title string and at least three texts; the message lists all
        // texts if the check fails.
        assertTrue(textos.toString(), textos.contains(quienes.getString(R.string.v_menu_quienes_somos)));
        assertTrue(textos.size() >= 3);
    }

    @Test
    public void laAyudaDeLineaYParadaAbreSuPagina() {
        HomeActivity home = Anfitrion.arrancar().get();
        ShadowDialog.getLatestDialog().dismiss();
        // Offline, a line opens straight from the local data.
        ConnectivityManager cm = (ConnectivityManager) Anfitrion.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut after Home has loaded, so the line list and detail come only from
        // stored data.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.busButton).performClick();
        LineasParadasActivity lineas = Anfitrion.abrir(LineasParadasActivity.class).get();
        final ListView lista = lineas.findViewById(android.R.id.list);
        // Waits for the list to have an adapter with at least one row before tapping the first.
        assertTrue(Anfitrion.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0));
        shadowOf(lista).performItemClick(0);
        DetalleLineaActivity linea = Anfitrion.abrir(DetalleLineaActivity.class).get();
        ayuda(linea).performClick();
        // The line detail's help control opens the transport page in BrowserActivity.
        assertEquals("https://www.transporte.example/", paginaAbierta());
    }

    // --- 5. Push notifications ---

    @Test
    public void notificacionesPush() throws Exception {
        // A new-token intent makes the service store the token encrypted and set
        // sentTokenToServer.
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-123");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
        SharedPreferences prefs = Anfitrion.app().getSharedPreferences("my_shared_preferences", 0);
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        // Decrypting the stored value must give back the token as sent.
        assertEquals("tok-123", descifrar(prefs.getString("token", "")));

        NotificationManager nm = (NotificationManager) Anfitrion.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message carrying only data, with no notification title or body, posts no notification.
        Intent datos = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "servidor").putExtra("linea", "5");
        Robolectric.buildService(MyFirebaseMessagingService.class, datos).create().startCommand(0, 2);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // A message with notification title and body posts exactly one notification with those
        // texts.
        Intent mensaje = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "servidor")
                .putExtra("gcm.notification.title", "Aviso de la línea 5").putExtra("gcm.notification.body", "Desvío por obras en Gros");
        Robolectric.buildService(MyFirebaseMessagingService.class, mensaje).create().startCommand(0, 3);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Aviso de la línea 5", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Desvío por obras en Gros", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 8 and later post a notification only on a channel of the app.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Tapping the notification opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // --- helpers ---

    private SplashActivity arrancarSplash(final boolean permitir) {
        // Builds and sets up a splash, then answers the permission request on every check until
        // the splash finishes; permitir decides grant or refusal.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Anfitrion.esperar(() -> {
            Anfitrion.responderPermisos(splash, permitir);
            return splash.isFinishing();
        }));
        return splash;
    }

    /**
     * Counts the requests received per endpoint, in TABLAS order.
     */
    private List<Integer> peticiones() {
        List<Integer> n = new ArrayList<>();
        for (String tabla : TABLAS) {
            n.add(Anfitrion.servidor().getRecibidos(tabla).size());
        }
        return n;
    }

    /**
     * Reads the five stored table dates in the order lines, stops, routes, timetables, stop-line
     * timetables. The result is empty when no version row exists.
     */
    private List<String> versionesGuardadas() {
        List<String> fechas = new ArrayList<>();
        try (Cursor c = Anfitrion.app().getContentResolver().query(MugiContentProvider.CONTENT_URI_VERSIONES,
                new String[]{"fecha_tabla_lineas", "fecha_tabla_paradas", "fecha_tabla_rutas", "fecha_tabla_horarios",
                        "fecha_tabla_paradalinea"}, null, null, null)) {
            // The versions table holds at most one row.
            assertTrue(c.getCount() <= 1);
            if (c.moveToFirst()) {
                for (int i = 0; i < 5; i++) {
                    fechas.add(c.getString(i));
                }
            }
        }
        return fechas;
    }

    /**
     * Gives the latest ProgressDialog's message, or an empty string when the latest dialog is
     * something else, so startsWith checks keep failing until the progress dialog shows.
     */
    private static String mensajeProgreso() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog ? String.valueOf(shadowOf((ProgressDialog) d).getMessage()) : "";
    }

    /**
     * Returns the first view whose text equals the string; it throws if none exists and fails the
     * cast if that view is not a Button.
     */
    private static Button boton(Activity activity, int texto) {
        ArrayList<View> vistas = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(vistas, activity.getString(texto), View.FIND_VIEWS_WITH_TEXT);
        return (Button) vistas.get(0);
    }

    /**
     * Finds by content description, so the help icon is found though it has no text.
     */
    private static View ayuda(Activity activity) {
        ArrayList<View> vistas = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(vistas, activity.getString(R.string.v_ayuda), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return vistas.get(0);
    }

    private static Intent siguiente() {
        return shadowOf(Anfitrion.app()).getNextStartedActivity();
    }

    /**
     * Takes the BrowserActivity just started and checks that its WebView loaded exactly the URL
     * extra it received.
     */
    private static String paginaAbierta() {
        BrowserActivity browser = Anfitrion.abrir(BrowserActivity.class).get();
        String url = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(browser.getIntent().getStringExtra("URL"), url);
        return url;
    }

    /**
     * Layout read: the first 16 decoded bytes are the IV and the rest is the AES-CBC ciphertext.
     * The key is the first 16 bytes of the SHA-256 digest of the key text.
     */
    private static String descifrar(String token) throws Exception {
        byte[] datos = Base64.decode(token, Base64.NO_WRAP);
        byte[] resumen = MessageDigest.getInstance("SHA-256").digest("CRYPTO_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(resumen, 0, 16, "AES"), new IvParameterSpec(datos, 0, 16));
        return new String(cipher.doFinal(datos, 16, datos.length - 16), StandardCharsets.UTF_8);
    }
}
