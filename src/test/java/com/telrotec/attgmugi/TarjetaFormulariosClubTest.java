/*
 * Drives the card check, the contact form, the problem-report form and the club screens through
 * their views, as a user reaching them from the home screen would. Each test starts a fresh home
 * activity against the shared server stub from Anfitrion. It then asserts on three things: toasts,
 * started intents and the parameters that the stub recorded per remote method. Helpers find views
 * by their visible text and click them. They also advance the main looper by fixed steps, or poll
 * with Anfitrion.esperar until an asynchronous reply has shown up.
 */
package com.telrotec.attgmugi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.telrotec.attgmugi.activities.BrowserActivity;
import com.telrotec.attgmugi.activities.FormularioContactoActivity;
import com.telrotec.attgmugi.activities.FormularioProblemaActivity;
import com.telrotec.attgmugi.activities.HomeActivity;
import com.telrotec.attgmugi.activities.MisAvisosActivity;
import com.telrotec.attgmugi.activities.MugiKlubActivity;
import com.telrotec.attgmugi.activities.PlanificadorActivity;
import com.telrotec.attgmugi.activities.TarjetaMugiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.telrotec.stubs.DatosRed;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Card check, contact and problem forms and the club, run as a user from the home screen. */
@RunWith(CorredorMugi.class)
public class TarjetaFormulariosClubTest {

    private HomeActivity home;
    /**
     * Kept so the club tests can recreate the same activity, as on rotation. abrirClub sets it.
     */
    private ActivityController<MugiKlubActivity> clubControlador;

    @Before
    public void preparar() {
        // Called before the home screen starts, so its start-up talks to the server as reset and
        // not as a previous test left it.
        Anfitrion.servidor().restablecer();
        home = Anfitrion.arrancar().get();
        // The home screen may open a dialog on start. Dismissing it keeps later getLatestDialog
        // checks and clicks aimed at the screens under test.
        Dialog idioma = ShadowDialog.getLatestDialog();
        if (idioma != null) {
            idioma.dismiss();
        }
        // Clears toasts from start-up so each getTextOfLatestToast check sees only what the test
        // caused.
        ShadowToast.reset();
    }

    // ---- tarjeta ----

    @Test
    public void tarjetaConocidaRegistraAlUsuario() {
        // Reaches the card screen the way a user does: the private-area entry on the home screen,
        // then the card option in the dialog it opens.
        pulsar(buscar(home.getWindow().getDecorView(), home.getString(R.string.v_area_privada)));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.mitarjeta).performClick();
        TarjetaMugiActivity tarjeta = Anfitrion.abrir(TarjetaMugiActivity.class).get();
        escribir(tarjeta, R.id.num_tarjeta, "2222333344");
        escribir(tarjeta, R.id.dni, "87654321x");
        escribir(tarjeta, R.id.clave_tarjeta, "clave");
        tarjeta.findViewById(R.id.boton_validar_tarjeta).performClick();
        // Validation ends by finishing the card screen. esperar returns false if that never
        // happens, which fails the test.
        assertTrue(Anfitrion.esperar(tarjeta::isFinishing));
        assertEquals(home.getString(R.string.tarjeta_correcta), ShadowToast.getTextOfLatestToast());
        Map<String, String> enviado = ultimo("getComprobarUsuario");
        assertEquals("2222333344", enviado.get("numTarjeta"));
        assertEquals("87654321x", enviado.get("dni"));
        // The file and key names must match the ones the app writes. Otherwise this check reads
        // the default false.
        SharedPreferences prefs = home.getSharedPreferences("my_shared_preferences", Activity.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("usuario_registrado", false));

        // registered: "my alerts" opens, and the card screen comes back filled in
        pulsar(home.findViewById(R.id.alertasButton));
        // With the user registered, the alerts button starts the alerts screen instead of refusing
        // with a toast.
        assertEquals(MisAvisosActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.tarjeta_mugi);
        TarjetaMugiActivity otra = Anfitrion.abrir(TarjetaMugiActivity.class).get();
        assertEquals("2222333344", texto(otra, R.id.num_tarjeta));
        assertEquals("87654321x", texto(otra, R.id.dni));
        assertEquals("clave", texto(otra, R.id.clave_tarjeta));
        // Reopening the card screen shows the stored values and the validated marker.
        assertEquals(View.VISIBLE, otra.findViewById(R.id.texto_validado).getVisibility());
    }

    @Test
    public void tarjetaVaciaDesconocidaOSinServidor() {
        menu(R.id.tarjeta_mugi);
        TarjetaMugiActivity tarjeta = Anfitrion.abrir(TarjetaMugiActivity.class).get();
        View validar = tarjeta.findViewById(R.id.boton_validar_tarjeta);
        // Only the card number is filled, so validation stops at the form check: a toast and no
        // getComprobarUsuario call.
        escribir(tarjeta, R.id.num_tarjeta, "1234567890");
        validar.performClick();
        // The click posts the toast on the main looper, so the looper must idle before the toast
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.rellena_campos), ShadowToast.getTextOfLatestToast());
        assertTrue(Anfitrion.servidor().getRecibidos("getComprobarUsuario").isEmpty());

        // An unknown DNI reaches the server, and its answer arrives asynchronously, hence the
        // polling wait. The screen stays open for another try.
        escribir(tarjeta, R.id.dni, "99999999R");
        validar.performClick();
        esperarToast(R.string.error_datos);
        assertFalse(tarjeta.isFinishing());

        // With the stub down, the app shows the connection error. The registration flag stays
        // false, so the alerts button refuses access.
        Anfitrion.servidor().setCaido(true);
        escribir(tarjeta, R.id.dni, "12345678Z");
        validar.performClick();
        esperarToast(R.string.error_conexion);
        assertFalse(home.getSharedPreferences("my_shared_preferences", Activity.MODE_PRIVATE).getBoolean("usuario_registrado", false));
        pulsar(home.findViewById(R.id.alertasButton));
        assertEquals(home.getString(R.string.usuario_sin_acceso), ShadowToast.getTextOfLatestToast());
    }

    // ---- contacto ----

    @Test
    public void contactoEnviaElMensaje() {
        // Opens the contact form from the drawer.
        menu(R.id.contacto);
        FormularioContactoActivity contacto = Anfitrion.abrir(FormularioContactoActivity.class).get();
        escribir(contacto, R.id.email, "ane@example.org");
        escribir(contacto, R.id.asunto, "Horarios");
        escribir(contacto, R.id.consulta, "¿Hay autobús nocturno el domingo?");
        pulsar(buscar(contacto.getWindow().getDecorView(), contacto.getString(R.string.v_enviar)));
        assertTrue(Anfitrion.esperar(contacto::isFinishing));
        assertEquals(home.getString(R.string.mensaje_enviado), ShadowToast.getTextOfLatestToast());
        Map<String, String> enviado = ultimo("sendMensaje");
        assertEquals("ane@example.org", enviado.get("email"));
        assertEquals("Horarios", enviado.get("asunto"));
        assertEquals("¿Hay autobús nocturno el domingo?", enviado.get("comentarios"));
        // A non-blank question is recorded with aceptado "true".
        assertEquals("true", enviado.get("aceptado"));
    }

    @Test
    public void contactoErroresDelFormularioYDelServidor() {
        menu(R.id.contacto);
        FormularioContactoActivity contacto = Anfitrion.abrir(FormularioContactoActivity.class).get();
        View enviar = buscar(contacto.getWindow().getDecorView(), contacto.getString(R.string.v_enviar));
        // "ane@example" has no dot after the @, so the form rejects it before any request.
        escribir(contacto, R.id.email, "ane@example");
        escribir(contacto, R.id.consulta, "Pregunta");
        pulsar(enviar);
        assertEquals(home.getString(R.string.error_formulario), ShadowToast.getTextOfLatestToast());
        escribir(contacto, R.id.email, "ane@example.org");
        escribir(contacto, R.id.consulta, "");
        // Without this reset, the toast from the first failed attempt would satisfy the next
        // assertion by itself.
        ShadowToast.reset();
        pulsar(enviar);
        assertEquals(home.getString(R.string.error_formulario), ShadowToast.getTextOfLatestToast());
        assertTrue(Anfitrion.servidor().getRecibidos("sendMensaje").isEmpty());

        // a question of blanks passes the form but the server refuses it
        escribir(contacto, R.id.consulta, "   ");
        pulsar(enviar);
        esperarToast(R.string.error_envio_mensaje);
        assertEquals("false", ultimo("sendMensaje").get("aceptado"));
        assertFalse(contacto.isFinishing());

        // A connection failure also leaves the form open for retrying.
        Anfitrion.servidor().setCaido(true);
        escribir(contacto, R.id.consulta, "Pregunta");
        pulsar(enviar);
        esperarToast(R.string.error_conexion);
        assertFalse(contacto.isFinishing());
    }

    // ---- problema ----

    @Test
    public void problemaEnviaElInforme() {
        FormularioProblemaActivity problema = abrirProblema();
        View enviar = problema.findViewById(R.id.btn_enviar);
        CheckBox consentimiento = problema.findViewById(R.id.chk_derechos);
        // The send button follows the consent box, enabled only while it is ticked. The three
        // clicks leave it ticked.
        assertFalse(enviar.isEnabled());
        consentimiento.performClick();
        assertTrue(enviar.isEnabled());
        consentimiento.performClick();
        assertFalse(enviar.isEnabled());
        consentimiento.performClick();
        rellenarProblema(problema);
        pulsar(enviar);
        assertTrue(Anfitrion.esperar(problema::isFinishing));
        assertEquals(home.getString(R.string.mensaje_enviado), ShadowToast.getTextOfLatestToast());
        Map<String, String> enviado = ultimo("sendInfo");
        assertEquals("Jon Etxeberria", enviado.get("nombre"));
        assertEquals("11223344B", enviado.get("dni"));
        assertEquals("5555666677", enviado.get("tarjeta"));
        assertEquals("943 123 456", enviado.get("telefono"));
        assertEquals("jon@example.org", enviado.get("email"));
        assertEquals("La máquina no lee la tarjeta", enviado.get("mensaje"));
        assertEquals("true", enviado.get("aceptado"));
    }

    @Test
    public void problemaCadaCampoQueFaltaOEsInvalido() {
        FormularioProblemaActivity problema = abrirProblema();
        ((CheckBox) problema.findViewById(R.id.chk_derechos)).setChecked(true);
        View enviar = problema.findViewById(R.id.btn_enviar);
        // Each pass refills the whole form, then empties one field, so exactly one field is wrong
        // per attempt. The card number is not among the fields tried here.
        int[] campos = {R.id.nombre, R.id.dni, R.id.telefono, R.id.email, R.id.descripcion};
        for (int campo : campos) {
            rellenarProblema(problema);
            escribir(problema, campo, "");
            ShadowToast.reset();
            pulsar(enviar);
            assertEquals(home.getString(R.string.error_problema_campo), ShadowToast.getTextOfLatestToast());
        }
        rellenarProblema(problema);
        // An email without an @ and a phone of letters are each refused with the same field error.
        escribir(problema, R.id.email, "jon.example.org");
        ShadowToast.reset();
        pulsar(enviar);
        assertEquals(home.getString(R.string.error_problema_campo), ShadowToast.getTextOfLatestToast());
        rellenarProblema(problema);
        escribir(problema, R.id.telefono, "llámame");
        ShadowToast.reset();
        pulsar(enviar);
        assertEquals(home.getString(R.string.error_problema_campo), ShadowToast.getTextOfLatestToast());
        // None of the invalid attempts reached the server.
        assertTrue(Anfitrion.servidor().getRecibidos("sendInfo").isEmpty());

        rellenarProblema(problema);
        // The form is valid now, so only the dead server stops it. The screen stays open until
        // Anfitrion.flecha finishes it.
        Anfitrion.servidor().setCaido(true);
        pulsar(enviar);
        esperarToast(R.string.error_conexion);
        assertFalse(problema.isFinishing());
        Anfitrion.flecha(problema);
        assertTrue(problema.isFinishing());
    }

    // ---- club ----

    @Test
    @Config(qualifiers = "h1600dp")
    public void clubListaDetalleWebYPlanificador() {
        MugiKlubActivity club = abrirClub();
        // The club list is requested in the app's current language.
        String lang = ultimo("getActualidad").get("lang");
        assertEquals(home.getResources().getConfiguration().locale.getLanguage(), lang);
        View lista = club.findViewById(R.id.cardlist);
        // each category's name, then the titles of its items in the app's language
        List<String> esperados = new ArrayList<>();
        List<String> titulos = new ArrayList<>();
        // CSV columns used: 1 is the language, 2 is the category's string resource name, and 5 is
        // the title. Rows A(c1,t1), B(c1,t2) and C(c2,t3) give [c1, t1, t2, c2, t3]. So the
        // expected order assumes rows of one category come together.
        for (String[] f : DatosRed.leer("mugiklub.csv")) {
            if (f[1].equals(lang)) {
                String categoria = club.getString(club.getResources().getIdentifier(f[2], "string", club.getPackageName()));
                if (!esperados.contains(categoria)) {
                    esperados.add(categoria);
                }
                esperados.add(f[5]);
                titulos.add(f[5]);
            }
        }
        // Six titles in this language are expected in the test data.
        assertEquals(6, titulos.size());
        assertEquals(esperados, Anfitrion.textos(lista));
        // a card bound again, as when scrolled back into view, keeps one divider between its titles
        RecyclerView.ViewHolder carta = ((RecyclerView) lista).findViewHolderForAdapterPosition(1);
        ((RecyclerView) lista).getAdapter().bindViewHolder(carta, 1);
        pasar();
        assertEquals(1, ((RecyclerView) carta.itemView.findViewById(R.id.list_titulos)).getItemDecorationCount());
        // The second title is the item expected to have a place (the Kursaal, with coordinates)
        // for the detail checks below.
        String concierto = titulos.get(1);

        // an item with a place: detail, in-app page, planner with the place as destination
        pulsar(buscar(lista, concierto));
        View detalle = club.findViewById(R.id.container);
        assertEquals(concierto, ((TextView) detalle.findViewById(R.id.titulo_detalle)).getText().toString());
        assertEquals("Agenda", ((TextView) detalle.findViewById(R.id.text_tipo_evento)).getText().toString());
        String cuerpo = shadowOf((WebView) detalle.findViewById(R.id.descripcion_detalle)).getLastLoadData().data;
        assertTrue(cuerpo, cuerpo.contains("Kursaal"));
        final ImageView imagen = detalle.findViewById(R.id.imagen_detalle);
        // The image loads asynchronously, so each poll first lets 600 ms pass on the looper. The
        // drawable is then expected to come from imagen_base.
        assertTrue(Anfitrion.esperar(() -> pasar() && imagen.getDrawable() != null));
        assertEquals(R.drawable.imagen_base, shadowOf(imagen.getDrawable()).getCreatedFromResId());
        pulsar(detalle.findViewById(R.id.iraWeb));
        BrowserActivity web = Anfitrion.abrir(BrowserActivity.class).get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://club.example.org/"));
        View planificar = detalle.findViewById(R.id.iraPlanificador);
        assertEquals(View.VISIBLE, planificar.getVisibility());
        pulsar(planificar);
        // The planner is started with the place as destination: extra "origen/Destino" set to
        // "destino", plus its coordinates under "latlon".
        Intent plan = shadowOf(club).getNextStartedActivity();
        assertEquals(PlanificadorActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("destino", plan.getStringExtra("origen/Destino"));
        LatLng destino = plan.getParcelableExtra("latlon");
        assertEquals(43.3248, destino.latitude, 1e-6);
        assertEquals(-1.9775, destino.longitude, 1e-6);

        // back to the list; an item without a place offers no planner
        club.onBackPressed();
        pasar();
        lista = club.findViewById(R.id.cardlist);
        pulsar(buscar(lista, titulos.get(0)));
        // The first title's item has no place, so the planner button is hidden.
        assertEquals(View.GONE, club.findViewById(R.id.iraPlanificador).getVisibility());
    }

    @Test
    public void clubAyudaMuestraElTour() {
        abrirClub();
        // recreated (e.g. rotated): the restored list alone, no second one over it
        final MugiKlubActivity club = clubControlador.recreate().get();
        assertTrue(Anfitrion.esperar(() -> pasar() && Anfitrion.textos(club.findViewById(R.id.cardlist)).size() > 1));
        assertEquals(1, club.getSupportFragmentManager().getFragments().size());
        // Two looper steps give the help tour time to appear before its text is read.
        shadowOf(club).clickMenuItem(R.id.action_info);
        pasar();
        pasar();
        assertTrue(Anfitrion.textos(club.getWindow().getDecorView()).toString().contains("listado de actviidades"));
        View lista = club.findViewById(R.id.cardlist);
        // Index 0 is a category name, so index 1 is the first item title.
        pulsar(buscar(lista, Anfitrion.textos(lista).get(1)));
        shadowOf(club).clickMenuItem(R.id.action_info);
        pasar();
        pasar();
        assertTrue(Anfitrion.textos(club.getWindow().getDecorView()).toString().contains("Detalle del Evento"));
        // recreated on the detail: the list behind it reloads without a view, and Back shows it
        final MugiKlubActivity girado = clubControlador.recreate().get();
        Anfitrion.esperar(() -> pasar() && !ShadowDialog.getLatestDialog().isShowing());
        girado.onBackPressed();
        pasar();
        assertTrue(Anfitrion.textos(girado.findViewById(R.id.cardlist)).size() > 1);
    }

    @Test
    public void clubSinServidorOSinNovedades() throws InterruptedException {
        // The server is down before the club opens, so the first load fails with a connection
        // toast and an empty list.
        Anfitrion.servidor().setCaido(true);
        pulsar(buscar(home.getWindow().getDecorView(), home.getString(R.string.v_club)));
        MugiKlubActivity club = Anfitrion.abrir(MugiKlubActivity.class).get();
        esperarToast(R.string.error_conexion);
        assertTrue(Anfitrion.textos(club.findViewById(R.id.cardlist)).isEmpty());
        // left while loading: the waiting dialog goes with the screen, and the late error shows nothing
        ActivityController<MugiKlubActivity> dejado = Robolectric.buildActivity(MugiKlubActivity.class).create().start().resume();
        Dialog espera = ShadowDialog.getLatestDialog();
        assertTrue(espera.isShowing());
        // Real time, not looper time, so the load is under way off the main thread before the
        // screen is destroyed.
        Thread.sleep(300);
        dejado.pause().stop().destroy();
        // Destroying the screen closes its loading dialog, and running the looper afterwards shows
        // no late error toast.
        assertFalse(espera.isShowing());
        ShadowToast.reset();
        pasar();
        assertNull(ShadowToast.getTextOfLatestToast());

        Anfitrion.servidor().setCaido(false);
        // With no items to return, the list is empty and no error toast appears.
        Anfitrion.servidor().vaciar("getActualidad");
        ShadowToast.reset();
        MugiKlubActivity otro = abrirClub();
        assertTrue(Anfitrion.textos(otro.findViewById(R.id.cardlist)).isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- ayudas ----

    private MugiKlubActivity abrirClub() {
        // Counts earlier getActualidad calls so the wait below needs a new request, not one from a
        // previous opening.
        int antes = Anfitrion.servidor().getRecibidos("getActualidad").size();
        pulsar(buscar(home.getWindow().getDecorView(), home.getString(R.string.v_club)));
        clubControlador = Anfitrion.abrir(MugiKlubActivity.class);
        final MugiKlubActivity club = clubControlador.get();
        // Done once the request was made and a dialog exists and has closed. pasar runs first on
        // each poll so the looper advances.
        Anfitrion.esperar(() -> pasar() && Anfitrion.servidor().getRecibidos("getActualidad").size() > antes
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // One more step so the list lays out after the dialog closes.
        pasar();
        return club;
    }

    private FormularioProblemaActivity abrirProblema() {
        pulsar(buscar(home.getWindow().getDecorView(), home.getString(R.string.v_comunicar_problema)));
        return Anfitrion.abrir(FormularioProblemaActivity.class).get();
    }

    private static void rellenarProblema(Activity a) {
        escribir(a, R.id.nombre, "Jon Etxeberria");
        escribir(a, R.id.dni, "11223344B");
        escribir(a, R.id.numero_tarjeta, "5555666677");
        escribir(a, R.id.telefono, "943 123 456");
        escribir(a, R.id.email, "jon@example.org");
        escribir(a, R.id.descripcion, "La máquina no lee la tarjeta");
    }

    /** Picks a drawer entry as a user tapping it. */
    private void menu(int id) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(id, 0);
        Anfitrion.esperar(() -> true);
    }

    /**
     * The cast fails if the id names a view that is not an EditText.
     */
    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pulsar(View vista) {
        // Fails with a clear assertion when buscar found no visible view with the text.
        assertNotNull(vista);
        vista.performClick();
        // Runs what the click posted, such as toasts, dialogs or started activities, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper so layouts and delayed posts run. */
    private static boolean pasar() {
        // Always returns true so it can run as the first part of an esperar condition and advance
        // the looper on each poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return true;
    }

    private void esperarToast(final int id) {
        final String esperado = home.getString(id);
        // The expected text is the failure message, so a timeout names the toast that never came.
        assertTrue(esperado, Anfitrion.esperar(() -> esperado.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static Map<String, String> ultimo(String metodo) {
        List<Map<String, String>> recibidos = Anfitrion.servidor().getRecibidos(metodo);
        // The method name is the failure message when the stub recorded no call for it.
        assertFalse(metodo, recibidos.isEmpty());
        return recibidos.get(recibidos.size() - 1);
    }

    /** The clickable view (or the view itself) that shows this text. */
    private static View buscar(View vista, String texto) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (vista.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (vista instanceof TextView && texto.contentEquals(((TextView) vista).getText())) {
            View v = vista;
            // Climbs to the nearest clickable ancestor. For a TextView inside a clickable row,
            // this returns the row. With none, it returns the TextView itself.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v.isClickable() ? v : vista;
        }
        if (vista instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View v = buscar(((ViewGroup) vista).getChildAt(i), texto);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
