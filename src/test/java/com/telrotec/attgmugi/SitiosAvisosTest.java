/*
 * Drives saved places, alerts and the profile through the app's own screens, starting from
 * HomeActivity, and checks each outcome in three places: the visible views, the rows read back
 * through MugiContentProvider, and the requests recorded by Anfitrion.servidor(). Before each
 * test, preparar resets the server, launches Home and dismisses the latest dialog if one is
 * showing. The helpers repeat the user's taps: opening screens from the navigation drawer, filling
 * the place dialog, and filling the alert screen through its line and stop panels, the time picker
 * and the row of days. Geocoder answers come from SombraGeocoder.direcciones, filled by direccion
 * before an address is typed. Asynchronous results are awaited with Anfitrion.esperar or by idling
 * the main looper before asserting.
 */
package com.telrotec.attgmugi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telrotec.attgmugi.activities.CrearAvisoActivity;
import com.telrotec.attgmugi.activities.HomeActivity;
import com.telrotec.attgmugi.activities.MiPerfilActivity;
import com.telrotec.attgmugi.activities.MisAvisosActivity;
import com.telrotec.attgmugi.activities.MisSitiosActivity;
import com.telrotec.attgmugi.activities.PlanificadorActivity;
import com.telrotec.attgmugi.activities.TarjetaMugiActivity;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.firebase.MyFirebaseMessagingService;
import com.telrotec.attgmugi.utils.Constants;
import com.telrotec.stubs.DatosRed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Saved places, alerts and the profile, run from Home as a user runs them. */
@RunWith(CorredorMugi.class)
public class SitiosAvisosTest {

    /**
     * Kept beside home so that miPerfilNombreYFoto can pause and resume the same Home instance.
     */
    private ActivityController<HomeActivity> inicio;
    private HomeActivity home;

    @Before
    public void preparar() {
        // Resets the server first, so recorded requests and injected failures from an earlier test
        // never leak into this one.
        Anfitrion.servidor().restablecer();
        inicio = Anfitrion.arrancar();
        home = inicio.get();
        Dialog idioma = ShadowDialog.getLatestDialog();
        if (idioma != null) {
            idioma.dismiss();
        }
    }

    // ---- saved places ----

    @Test
    public void misSitiosEnListaPanelYPlanificador() {
        // Queues the geocoder answers: each address typed later ("Calle Mayor", "Miramon",
        // "Zurriola") is part of one of these lines and takes its coordinates.
        direccion("Calle Mayor 5, Donostia", 43.3230, -1.9850);
        direccion("Paseo de Miramon 170, Donostia", 43.2930, -1.9880);
        direccion("Avenida de Zurriola 2, Donostia", 43.3236, -1.9782);
        MisSitiosActivity sitios = abrirDesdeMenu(R.id.sitios, MisSitiosActivity.class);
        guardarSitio(sitios.findViewById(R.id.boton_nuevo_sitio), "Casa", R.id.tipo_casa, "Calle Mayor");
        guardarSitio(sitios.findViewById(R.id.boton_nuevo_sitio), "Oficina", R.id.tipo_trabajo, "Miramon");
        guardarSitio(sitios.findViewById(R.id.boton_nuevo_sitio), "Playa", R.id.tipo_otro, "Zurriola");
        RecyclerView lista = sitios.findViewById(R.id.lista_sitios);
        // The list refreshes after the save, so it is polled until the last place added shows up.
        assertTrue(Anfitrion.esperar(() -> Anfitrion.textos(lista).contains("Playa")));
        // edit: new name and address, whose coordinates are looked up again
        guardarSitio(tarjeta(lista, "Oficina").findViewById(R.id.editar), "Trabajo", R.id.tipo_trabajo, "Zurriola");
        // delete
        tarjeta(lista, "Playa").findViewById(R.id.editar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Anfitrion.esperar(() -> !Anfitrion.textos(lista).contains("Playa")));
        // Rows are ordered by _id and formatted as nombre|tipo_icono|lat|lon|address. Oficina
        // keeps its row and its type 1 but takes Zurriola's coordinates 43.3236/-1.9782, while the
        // address column holds the text typed, not the geocoder's full line.
        assertEquals(List.of("Casa|0|43.323|-1.985|Calle Mayor", "Trabajo|1|43.3236|-1.9782|Zurriola"), filasSitios());
        assertTrue(Anfitrion.textos(lista).containsAll(List.of("Casa", "Calle Mayor", "Trabajo", "Zurriola")));

        // Home's bottom panel: icons of their type, updated
        sitios.finish();
        // Opens Home's mi_entorno panel, then its saved-places tab.
        home.findViewById(R.id.mi_entorno_layout).performClick();
        home.findViewById(R.id.missitiosButton).performClick();
        RecyclerView iconos = home.findViewById(R.id.iconolist);
        // Two cards are expected because Playa was deleted, and the name Trabajo shows that the
        // edit reached Home.
        assertTrue(Anfitrion.esperar(() -> iconos.getChildCount() == 2 && Anfitrion.textos(iconos).contains("Trabajo")));
        // Each card's icon background is checked against the drawable for its type.
        assertEquals(R.drawable.favorito_casa_2, shadowOf(((ImageView) tarjeta(iconos, "Casa").findViewById(R.id.icono)).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.favorito_trabajo_2, shadowOf(((ImageView) tarjeta(iconos, "Trabajo").findViewById(R.id.icono)).getBackground()).getCreatedFromResId());
        tarjeta(iconos, "Trabajo").performClick();
        // peek leaves the intent queued, so its extras can be read here while Anfitrion.abrir
        // opens the planner.
        Intent alPlanificador = shadowOf(home).peekNextStartedActivity();
        PlanificadorActivity plan = Anfitrion.abrir(PlanificadorActivity.class).get();
        // Tapping a card sends the place as the destination, with Trabajo's latitude 43.3236 taken
        // from the edit.
        assertEquals("destino", alPlanificador.getStringExtra("origen/Destino"));
        assertEquals(43.3236, ((com.google.android.gms.maps.model.LatLng) alPlanificador.getParcelableExtra("latlon")).latitude, 1e-9);

        // the planner's "saved place" choice lists the same places and fills the destination
        plan.findViewById(R.id.opciones_destino).performClick();
        AlertDialog metodo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing a saved place takes two dialogs: first the way to pick, then the list of
        // places.
        elegir(metodo, plan.getString(R.string.elije_sitio));
        AlertDialog elegidos = (AlertDialog) ShadowDialog.getLatestDialog();
        // Same order as the rows' _id, with the deleted place absent.
        assertEquals(List.of("Casa", "Trabajo"), opciones(elegidos));
        elegir(elegidos, "Casa");
        assertTrue(Anfitrion.textos(plan.getWindow().getDecorView()).contains("Calle Mayor"));
    }

    @Test
    public void sitioSinCamposOSinDireccionConocida() {
        MisSitiosActivity sitios = abrirDesdeMenu(R.id.sitios, MisSitiosActivity.class);
        // With no rows, the empty-list text is visible.
        assertEquals(View.VISIBLE, sitios.findViewById(R.id.texto_sin_sitios).getVisibility());
        AlertDialog dialogo = rellenarSitio(sitios.findViewById(R.id.boton_nuevo_sitio), "", R.id.tipo_casa, "Kale Ezezaguna 1");
        // A blank name is refused with rellena_campos before any address lookup.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(sitios.getString(R.string.rellena_campos), ShadowToast.getTextOfLatestToast());
        ((EditText) dialogo.findViewById(R.id.nombre_sitio_edit)).setText("Casa");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the name is filled in, an address the geocoder does not resolve is refused with
        // no_address_found; the dialog stays open and no row is written.
        assertEquals(sitios.getString(R.string.no_address_found), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
        assertTrue(filasSitios().isEmpty());
    }

    // ---- alerts ----

    @Test
    public void misAvisosCrearCambiarYBorrar() {
        NavigationView menu = home.findViewById(R.id.navigation_view);
        menu.getMenu().performIdentifierAction(R.id.avisos, 0);
        // Before the card is registered, the alerts entry only shows usuario_sin_acceso and opens
        // nothing.
        assertEquals(home.getString(R.string.usuario_sin_acceso), ShadowToast.getTextOfLatestToast());
        registrar();
        // Starts the messaging service with a NEW_TOKEN intent so that a token is stored in the
        // preferences; it is later expected as user_token in each alert sent.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-j9")).create().startCommand(0, 1);
        String token = prefs().getString("token", null);
        assertNotNull(token);

        MisAvisosActivity avisos = abrirDesdeMenu(R.id.avisos, MisAvisosActivity.class);
        crearAviso(avisos, "5", "1002", 8, 5, new int[]{0, 2}, "Al trabajo", true);
        crearAviso(avisos, "13", "1006", 17, 30, new int[]{5}, "Compras", false);
        List<Map<String, String>> recibidos = Anfitrion.servidor().getRecibidos("insertAlertas");
        assertEquals(2, recibidos.size());
        Map<String, String> primero = recibidos.get(0);
        assertEquals("true", primero.get("aceptado"));
        // Worked example: 8:05 is sent as "8:05:00", positions {0, 2} become dia_0=1 and dia_2=1
        // with the other days 0, activo is 1, and the request also carries idioma "eu" and
        // agency_id 1.
        assertEquals("5|1002|8:05:00|1|0|1|0|0|0|0|1|eu|1|" + token,
                String.join("|", primero.get("lineas"), primero.get("parada"), primero.get("hora"), primero.get("dia_0"),
                        primero.get("dia_1"), primero.get("dia_2"), primero.get("dia_3"), primero.get("dia_4"),
                        primero.get("dia_5"), primero.get("dia_6"), primero.get("activo"), primero.get("idioma"),
                        primero.get("agency_id"), primero.get("user_token")));
        // An inactive alert is still sent, with activo "0".
        assertEquals("0", recibidos.get(1).get("activo"));
        assertEquals("true", recibidos.get(1).get("aceptado"));
        List<String> filas = filasAvisos();
        assertEquals(filas.toString(), 2, filas.size());
        // The local row's _id equals the id_externo sent to the server; the hour is stored without
        // seconds, and the days read lunes..domingo as "1010000".
        assertTrue(filas.get(0), filas.get(0).matches(primero.get("id_externo") + "\\|Al trabajo\\|5\\|1002\\|8:05\\|1\\|1010000"));
        assertTrue(filas.get(1), filas.get(1).endsWith("|Compras|13|1006|17:30|0|0000010"));
        RecyclerView lista = avisos.findViewById(R.id.lista_avisos);
        assertTrue(Anfitrion.esperar(() -> Anfitrion.textos(lista).containsAll(List.of("Al trabajo", "Compras"))));

        // change one: switch it off and save again
        tarjeta(lista, "Al trabajo").findViewById(R.id.card_container).performClick();
        ActivityController<CrearAvisoActivity> editar = Anfitrion.abrir(CrearAvisoActivity.class);
        CrearAvisoActivity aviso = editar.get();
        assertEquals("8:05", ((TextView) aviso.findViewById(R.id.hora_seleccionada)).getText().toString());
        aviso.findViewById(R.id.toggleButton).performClick();
        aviso.findViewById(R.id.boton_guardar).performClick();
        assertTrue(Anfitrion.esperar(aviso::isFinishing));
        // The edit is the third request; it reuses the same id_externo, so the server updates the
        // alert instead of receiving a new one.
        Map<String, String> cambio = Anfitrion.servidor().getRecibidos("insertAlertas").get(2);
        assertEquals(primero.get("id_externo") + "|0|8:05:00|true", cambio.get("id_externo") + "|" + cambio.get("activo")
                + "|" + cambio.get("hora") + "|" + cambio.get("aceptado"));
        // The same local row is updated in place, with activo now 0.
        assertTrue(filasAvisos().get(0).contains("|8:05|0|"));

        // delete the other: sent as inactive, the row goes when the server accepts
        assertTrue(Anfitrion.esperar(() -> Anfitrion.textos(lista).contains("Compras")));
        tarjeta(lista, "Compras").findViewById(R.id.card_container).performClick();
        CrearAvisoActivity borrar = Anfitrion.abrir(CrearAvisoActivity.class).get();
        // Delete is a menu action. It sends the alert as inactive (the fourth request), shows
        // datos_borrados and removes the local row, leaving one.
        shadowOf(borrar).clickMenuItem(R.id.action_delete);
        assertTrue(Anfitrion.esperar(borrar::isFinishing));
        assertEquals(borrar.getString(R.string.datos_borrados), ShadowToast.getTextOfLatestToast());
        Map<String, String> borrado = Anfitrion.servidor().getRecibidos("insertAlertas").get(3);
        assertEquals("0", borrado.get("activo"));
        assertEquals(1, filasAvisos().size());
        assertTrue(Anfitrion.esperar(() -> !Anfitrion.textos(lista).contains("Compras")));
    }

    @Test
    public void ayudaYAvisoIncompletoLargoOCuartoActivo() {
        registrar();
        MisAvisosActivity avisos = abrirDesdeMenu(R.id.avisos, MisAvisosActivity.class);
        avisos.findViewById(R.id.boton_nuevo_aviso).performClick();
        CrearAvisoActivity aviso = Anfitrion.abrir(CrearAvisoActivity.class).get();
        // the help button shows the tour
        ArrayList<View> ayuda = new ArrayList<>();
        // The help button has no id to find it by, so it is looked up by its content description
        // v_ayuda.
        aviso.findViewById(R.id.toolbar).findViewsWithText(ayuda, aviso.getString(R.string.v_ayuda), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ayuda.get(0).performClick();
        // The tour appears after a delay, so the clock is advanced one second before its text
        // (a_boton_borrar) is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Anfitrion.textos(aviso.getWindow().getDecorView()).contains(aviso.getString(R.string.a_boton_borrar)));
        aviso.findViewById(R.id.boton_guardar).performClick();
        assertEquals(aviso.getString(R.string.rellena_campos), ShadowToast.getTextOfLatestToast());
        // The stop panel refuses to open until a line is chosen.
        aviso.findViewById(R.id.cabecera_parada).performClick();
        assertEquals(aviso.getString(R.string.selecciona_linea), ShadowToast.getTextOfLatestToast());
        EditText nombre = aviso.findViewById(R.id.nombre_aviso);
        nombre.setText("12345678901234567890");
        // with 20 characters, the user types over the last one
        nombre.getText().replace(19, 20, "xy");
        assertEquals(aviso.getString(R.string.max_tamanio_nombre), ShadowToast.getTextOfLatestToast());
        assertEquals(20, nombre.length());
        // time, a day and a name, but no line or stop: refused too, and nothing is stored
        aviso.findViewById(R.id.cabecera_horas).performClick();
        // Idles so that the TimePickerDialog exists, then accepts its default time and taps the
        // first day.
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ViewGroup) ((ViewGroup) aviso.findViewById(R.id.container_dias)).getChildAt(0)).getChildAt(0).performClick();
        aviso.findViewById(R.id.boton_guardar).performClick();
        assertEquals(aviso.getString(R.string.rellena_campos), ShadowToast.getTextOfLatestToast());
        assertTrue(filasAvisos().isEmpty());
        aviso.finish();

        // three active alerts already: a fourth active one is refused
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("nombre", "A" + i);
            v.put("route_name", "5 - Antiguo - Gros");
            v.put("activo", 1);
            Anfitrion.app().getContentResolver().insert(MugiContentProvider.CONTENT_URI_MIS_AVISOS, v);
        }
        RecyclerView lista = avisos.findViewById(R.id.lista_avisos);
        assertTrue(Anfitrion.esperar(() -> Anfitrion.textos(lista).contains("A2")));
        CrearAvisoActivity cuarto = rellenarAviso(avisos, "5", "1002", 9, 0, new int[]{1}, "Cuarto", true).get();
        // searching the stops keeps to the chosen line: of the five on a "Paseo", two are on line 5
        ListFragment paradas = (ListFragment) cuarto.getSupportFragmentManager().findFragmentByTag("paradas_fragment_tag");
        ((EditText) paradas.getView().findViewById(R.id.search_text)).setText("paseo");
        assertTrue(Anfitrion.esperar(() -> paradas.getListAdapter().getCount() == 2));
        cuarto.findViewById(R.id.boton_guardar).performClick();
        // The fourth active alert is refused with avisos_maximos before anything is stored or
        // sent.
        assertEquals(cuarto.getString(R.string.avisos_maximos), ShadowToast.getTextOfLatestToast());
        assertEquals(3, filasAvisos().size());
        assertTrue(Anfitrion.servidor().getRecibidos("insertAlertas").isEmpty());
    }

    @Test
    public void avisoGuardadoDosVecesYTrasRecrearLaPantalla() {
        registrar();
        MisAvisosActivity avisos = abrirDesdeMenu(R.id.avisos, MisAvisosActivity.class);
        ActivityController<CrearAvisoActivity> controlador = rellenarAviso(avisos, "5", "1002", 7, 45, new int[]{4}, "Tarde", true);
        // the screen is recreated (e.g. rotated) before saving: the hour stays
        controlador.recreate();
        CrearAvisoActivity aviso = controlador.get();
        // server down and the device offline: the row is kept with its days and the screen stays open
        ConnectivityManager cm = (ConnectivityManager) aviso.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored once the offline case is done.
        NetworkInfo red = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Anfitrion.servidor().setCaido(true);
        aviso.findViewById(R.id.boton_guardar).performClick();
        assertTrue(Anfitrion.esperar(() -> aviso.getString(R.string.error_conexion).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(aviso.isFinishing());
        // Even when the send fails, the row is written locally; day position 4 is viernes, so the
        // days read "0000100".
        assertTrue(filasAvisos().get(0), filasAvisos().get(0).endsWith("|0000100"));
        shadowOf(cm).setActiveNetworkInfo(red);
        // the server answers an error status: the screen says so and stays open
        Anfitrion.servidor().restablecer();
        // After the reset, fallar makes insertAlertas answer with an error, which the screen
        // reports as error_operacion while staying open.
        Anfitrion.servidor().fallar("insertAlertas");
        aviso.findViewById(R.id.boton_guardar).performClick();
        assertTrue(Anfitrion.esperar(() -> aviso.getString(R.string.error_operacion).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(aviso.isFinishing());
        // Reset again before the last save, whose request the test then reads as index 0.
        Anfitrion.servidor().restablecer();
        // saving the same new alert again updates that row and sends it again
        Anfitrion.servidor().setCaido(false);
        aviso.findViewById(R.id.boton_guardar).performClick();
        assertTrue(Anfitrion.esperar(aviso::isFinishing));
        List<String> filas = filasAvisos();
        // Three saves of the same new alert leave a single row, because later saves update it.
        assertEquals(1, filas.size());
        assertTrue(filas.get(0), filas.get(0).endsWith("|Tarde|5|1002|7:45|1|0000100"));
        Map<String, String> enviado = Anfitrion.servidor().getRecibidos("insertAlertas").get(0);
        // The id_externo sent equals the row's _id (the first field), with 7:45 sent as "7:45:00"
        // and dia_4 set.
        assertEquals(filas.get(0).split("\\|")[0] + "|7:45:00|1|true",
                enviado.get("id_externo") + "|" + enviado.get("hora") + "|" + enviado.get("dia_4") + "|" + enviado.get("aceptado"));
    }

    // ---- profile ----

    @Test
    public void miPerfilNombreYFoto() {
        home.findViewById(R.id.profile_image).performClick();
        MiPerfilActivity perfil = Anfitrion.abrir(MiPerfilActivity.class).get();
        ((EditText) perfil.findViewById(R.id.nombre_perfil)).setText("Miren");
        perfil.findViewById(R.id.imagen_perfil).performClick();
        // Choosing the camera option asks for permissions first; only after they are granted is
        // the capture intent started for a result.
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), perfil.getString(R.string.hacer_foto));
        Anfitrion.responderPermisos(perfil, true);
        Intent camara = shadowOf(perfil).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // A 40x30 red bitmap is returned in the "data" extra, the form a camera returns its
        // thumbnail in.
        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        shadowOf(perfil).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        perfil.findViewById(R.id.boton_guardar_perfil).performClick();
        assertTrue(perfil.isFinishing());
        // Idles so that Home can apply the saved photo before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The photo is written to the files directory under PROFILE_FILE_NAME, and both of Home's
        // profile images show it.
        assertTrue(new File(Anfitrion.app().getFilesDir(), Constants.PROFILE_FILE_NAME).exists());
        assertRoja(home.findViewById(R.id.profile_image));
        assertRoja(home.findViewById(R.id.profile_image_entorno));
        // Home shows the new name only after a pause and resume.
        inicio.pause().resume();
        assertEquals("Miren", ((TextView) home.findViewById(R.id.username)).getText().toString());

        // after the next start
        HomeActivity otra = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Miren", ((TextView) otra.findViewById(R.id.username)).getText().toString());
        assertRoja(otra.findViewById(R.id.profile_image));
        assertRoja(otra.findViewById(R.id.profile_image_entorno));
    }

    @Test
    public void fotoSinPermisoOCancelada() {
        home.findViewById(R.id.profile_image).performClick();
        MiPerfilActivity perfil = Anfitrion.abrir(MiPerfilActivity.class).get();
        perfil.findViewById(R.id.imagen_perfil).performClick();
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), perfil.getString(R.string.elegir_galeria));
        Anfitrion.responderPermisos(perfil, false);
        // Denying the permission shows permiso_imagen_denegado, and no picker is started.
        assertEquals(perfil.getString(R.string.permiso_imagen_denegado), ShadowToast.getTextOfLatestToast());
        perfil.findViewById(R.id.imagen_perfil).performClick();
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), perfil.getString(R.string.elegir_galeria));
        Anfitrion.responderPermisos(perfil, true);
        Intent galeria = shadowOf(perfil).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        // A cancelled pick writes no file, and saving with no name and no photo is refused while
        // the screen stays open.
        shadowOf(perfil).receiveResult(galeria, Activity.RESULT_CANCELED, null);
        assertFalse(new File(Anfitrion.app().getFilesDir(), Constants.PROFILE_FILE_NAME).exists());
        perfil.findViewById(R.id.boton_guardar_perfil).performClick();
        assertEquals(perfil.getString(R.string.rellena_campos), ShadowToast.getTextOfLatestToast());
        assertFalse(perfil.isFinishing());
    }

    // ---- helpers ----

    private <T extends Activity> T abrirDesdeMenu(int entrada, Class<T> clase) {
        NavigationView menu = home.findViewById(R.id.navigation_view);
        // Runs the drawer entry as a tap would; Anfitrion.abrir then opens the activity of the
        // given class that the entry started.
        menu.getMenu().performIdentifierAction(entrada, 0);
        return Anfitrion.abrir(clase).get();
    }

    /** The card check, as the user runs it with a known card. */
    private void registrar() {
        TarjetaMugiActivity tarjeta = abrirDesdeMenu(R.id.tarjeta_mugi, TarjetaMugiActivity.class);
        ((EditText) tarjeta.findViewById(R.id.num_tarjeta)).setText("1234567890");
        ((EditText) tarjeta.findViewById(R.id.dni)).setText("12345678Z");
        tarjeta.findViewById(R.id.boton_validar_tarjeta).performClick();
        // The card screen finishes only once the check succeeds, so waiting for it confirms the
        // registration.
        assertTrue(Anfitrion.esperar(tarjeta::isFinishing));
    }

    private static SharedPreferences prefs() {
        // The same preferences file where the messaging service stores "token".
        return Anfitrion.app().getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);
    }

    private static void direccion(String linea, double lat, double lon) {
        Address a = new Address(new Locale("es"));
        a.setAddressLine(0, linea);
        a.setLatitude(lat);
        a.setLongitude(lon);
        // Appends the address, with one line and its coordinates, to the shadow geocoder's list of
        // answers.
        SombraGeocoder.direcciones.add(a);
    }

    private static AlertDialog rellenarSitio(View boton, String nombre, int tipo, String direccion) {
        boton.performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.nombre_sitio_edit)).setText(nombre);
        ((RadioGroup) dialogo.findViewById(R.id.tipo_sitio)).check(tipo);
        ((EditText) dialogo.findViewById(R.id.direccion_sitio_edit)).setText(direccion);
        // Returns the dialog still open, so a caller can press a button or change a field before
        // saving.
        return dialogo;
    }

    private static void guardarSitio(View boton, String nombre, int tipo, String direccion) {
        AlertDialog dialogo = rellenarSitio(boton, nombre, tipo, direccion);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest toast is the failure message, so a refused save shows its reason.
        assertFalse(ShadowToast.getTextOfLatestToast(), dialogo.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> filasSitios() {
        List<String> filas = new ArrayList<>();
        try (Cursor c = Anfitrion.app().getContentResolver().query(MugiContentProvider.CONTENT_URI_MIS_SITIOS,
                new String[]{"nombre", "tipo_icono", "latitud", "longitud", "address"}, null, null, "_id")) {
            while (c.moveToNext()) {
                filas.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
            }
        }
        return filas;
    }

    private static List<String> filasAvisos() {
        List<String> filas = new ArrayList<>();
        try (Cursor c = Anfitrion.app().getContentResolver().query(MugiContentProvider.CONTENT_URI_MIS_AVISOS,
                new String[]{"_id", "nombre", "route_id", "parada_id", "hora", "activo", "lunes", "martes", "miercoles",
                        "jueves", "viernes", "sabado", "domingo"}, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder dias = new StringBuilder();
                // Columns 6 to 12 are lunes..domingo, joined as digits: lunes and miercoles set
                // gives "1010000".
                for (int i = 6; i < 13; i++) {
                    dias.append(c.getInt(i));
                }
                filas.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|"
                        + c.getString(4) + "|" + c.getInt(5) + "|" + dias);
            }
        }
        return filas;
    }

    /** Opens a new alert from the list and fills it in as the user does, without saving. */
    private static ActivityController<CrearAvisoActivity> rellenarAviso(MisAvisosActivity avisos, String linea, String parada,
                                                                        int hora, int minuto, int[] dias, String nombre, boolean activo) {
        avisos.findViewById(R.id.boton_nuevo_aviso).performClick();
        ActivityController<CrearAvisoActivity> controlador = Anfitrion.abrir(CrearAvisoActivity.class);
        CrearAvisoActivity aviso = controlador.get();
        aviso.findViewById(R.id.cabecera_linea).performClick();
        pulsarFila(aviso, "lineas_fragment_tag", "route_id", linea);
        aviso.findViewById(R.id.cabecera_parada).performClick();
        // the stops panel lists the stops of the chosen line
        Set<String> deLinea = new TreeSet<>();
        // Collects the stop_rel of every stop on every route of the line under agency "1"; the
        // stop panel must list exactly this set.
        for (DatosRed.Recorrido r : Anfitrion.servidor().getDatos().getLinea("1", linea).getRecorridos()) {
            for (DatosRed.Parada p : r.getParadas()) {
                deLinea.add(p.getStopRel());
            }
        }
        assertEquals(deLinea, pulsarFila(aviso, "paradas_fragment_tag", "stop_rel", parada));
        aviso.findViewById(R.id.cabecera_horas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to the requested time before confirming.
        reloj.updateTime(hora, minuto);
        reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        aviso.findViewById(R.id.cabecera_dias).performClick();
        ViewGroup fila = (ViewGroup) ((ViewGroup) aviso.findViewById(R.id.container_dias)).getChildAt(0);
        // Each day is a position in the first row of container_dias, with 0 for lunes, as the
        // "1010000" rows show.
        for (int dia : dias) {
            fila.getChildAt(dia).performClick();
        }
        ((EditText) aviso.findViewById(R.id.nombre_aviso)).setText(nombre);
        if (activo) {
            // The toggle is tapped only for active alerts; an alert left untoggled is stored with
            // activo 0.
            aviso.findViewById(R.id.toggleButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controlador;
    }

    private static void crearAviso(MisAvisosActivity avisos, String linea, String parada, int hora, int minuto,
                                   int[] dias, String nombre, boolean activo) {
        // Counts the requests beforehand, so the wait ends only after the screen finishes and
        // exactly one more request has arrived.
        int antes = Anfitrion.servidor().getRecibidos("insertAlertas").size();
        CrearAvisoActivity aviso = rellenarAviso(avisos, linea, parada, hora, minuto, dias, nombre, activo).get();
        aviso.findViewById(R.id.boton_guardar).performClick();
        assertTrue(Anfitrion.esperar(() -> aviso.isFinishing()
                && Anfitrion.servidor().getRecibidos("insertAlertas").size() == antes + 1));
    }

    /** Waits for the panel's list, taps the row whose column holds the value and returns the column's values. */
    private static Set<String> pulsarFila(CrearAvisoActivity aviso, String etiqueta, String columna, String valor) {
        shadowOf(Looper.getMainLooper()).idle();
        final ListFragment panel = (ListFragment) aviso.getSupportFragmentManager().findFragmentByTag(etiqueta);
        // Waits until the panel's adapter exists and has at least one row.
        assertTrue(Anfitrion.esperar(() -> panel.getListAdapter() != null && panel.getListAdapter().getCount() > 0));
        ListView lista = panel.getListView();
        Set<String> valores = new TreeSet<>();
        int fila = -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) lista.getAdapter().getItem(i);
            valores.add(c.getString(c.getColumnIndexOrThrow(columna)));
            // Keeps the first row whose column equals the value, while every row's value is still
            // collected.
            fila = fila < 0 && valor.equals(c.getString(c.getColumnIndexOrThrow(columna))) ? i : fila;
        }
        assertTrue("No hay fila " + columna + "=" + valor, fila >= 0);
        // Clicks with a freshly built row view, so the row does not have to be laid out on screen.
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, lista.getAdapter().getItemId(fila));
        shadowOf(Looper.getMainLooper()).idle();
        return valores;
    }

    /** The child of a list that shows the text. */
    private static View tarjeta(RecyclerView lista, String texto) {
        // Only attached children are searched, so the text must be on screen.
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (Anfitrion.textos(lista.getChildAt(i)).contains(texto)) {
                return lista.getChildAt(i);
            }
        }
        throw new AssertionError("No se ve " + texto + " en " + Anfitrion.textos(lista));
    }

    private static List<String> opciones(AlertDialog dialogo) {
        // Idles so that the dialog's list rows exist before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return Anfitrion.textos(dialogo.getListView());
    }

    private static void elegir(AlertDialog dialogo, String opcion) {
        ListView lista = dialogo.getListView();
        // The option's index in the text list is used as its position, which works only while that
        // row is a visible child.
        int i = opciones(dialogo).indexOf(opcion);
        assertTrue(opcion + " en " + opciones(dialogo), i >= 0);
        lista.performItemClick(lista.getChildAt(i), i, lista.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRoja(ImageView imagen) {
        assertTrue(imagen.getDrawable() instanceof BitmapDrawable);
        // A red pixel at (1,1) shows that the camera bitmap, not a default drawable, was loaded.
        assertEquals(Color.RED, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
