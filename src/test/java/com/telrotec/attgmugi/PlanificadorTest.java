/*
 * Drives the trip planner, route detail, nearby-stops screen and the address-lookup service
 * through Robolectric, then checks screen text, toasts, started intents and what each map fragment
 * holds. JUnit runs preparar before each test and terminar after it. preparar resets the server
 * reached through Anfitrion, pins the default time zone, picks a working Tuesday and adds
 * addresses to SombraGeocoder's list, while terminar puts the zone and the directions URL back.
 * Helpers read a GoogleMap's polylines, markers, camera and listener by reflection through mapa
 * and campo, choose dialog items through opcion, and take started intents through siguiente.
 * grabador places a local HTTP relay in front of the server so each directions query can be
 * recorded.
 */
package com.telrotec.attgmugi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sun.net.httpserver.HttpServer;
import com.telrotec.attgmugi.activities.DetalleParadaActivity;
import com.telrotec.attgmugi.activities.DetalleRutaActivity;
import com.telrotec.attgmugi.activities.HomeActivity;
import com.telrotec.attgmugi.activities.PlanificadorActivity;
import com.telrotec.attgmugi.activities.QuieroIrAActivity;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.services.FetchAddressIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Trip planner, route detail, nearby stops and the address of a point, as a user runs them. */
@RunWith(CorredorMugi.class)
public class PlanificadorTest {

    /**
     * Default zone saved by preparar before it is replaced, so terminar can restore it for later
     * tests in the same JVM.
     */
    private TimeZone zona;
    /**
     * Travel day: the first Tuesday after today that the server's data marks laboral. elegirSalida
     * sets it in the date picker, and every route time asserted below depends on it.
     */
    private LocalDate dia;

    @Before
    public void preparar() {
        // Runs before anything reads the server's data, so the day search and later checks see the
        // state restablecer leaves.
        Anfitrion.servidor().restablecer();
        // The device is in the network's zone, where the planner's pickers and the service's times agree.
        zona = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        // TemporalAdjusters.next always moves strictly forward: run on a Tuesday it gives the
        // Tuesday seven days later, never today.
        dia = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY));
        // A Tuesday whose tipoDia is not laboral pushes the trip one week on, and the check is
        // repeated for the new date.
        while (!Anfitrion.servidor().getDatos().tipoDia(dia).equals("laboral")) {
            dia = dia.plusWeeks(1);
        }
        // Both addresses are in SombraGeocoder's list before any activity asks for one, so reverse
        // lookups near these points can name them.
        direccion(43.26652, -1.97601, "Plaza de los Gudaris 1, 20120 Hernani");
        direccion(43.31352, -1.97903, "Plaza de Easo 9, 20006 Donostia");
    }

    @After
    public void terminar() {
        // Restores the zone saved above, so tests outside this class keep the device default.
        TimeZone.setDefault(zona);
        // Points the directions property back at the server's own URL, undoing the relay address
        // grabador may have set.
        System.setProperty("directions.url", Anfitrion.servidor().getUrlDirecciones());
    }

    @Test
    public void planificarDesdeHomeConDireccionEscrita() {
        HomeActivity home = Anfitrion.arrancar().get();
        home.findViewById(R.id.planificador).performClick();
        // abrir returns the planner that the click started. The lambdas below capture it, which is
        // why it is final.
        final PlanificadorActivity plan = Anfitrion.abrir(PlanificadorActivity.class).get();
        // The origin is the current location, named by FetchAddressIntentService.
        assertTrue(Anfitrion.esperar(() -> textos(plan).contains("Gipuzkoa Plaza, 20004 Donostia")));
        elegirSalida(plan);
        escribir(plan, R.id.autocomplete_places_destino, "hernani");
        // One polyline and two markers show that both ends are set and a route has been drawn
        // between them.
        assertTrue(Anfitrion.esperar(() -> lineas(plan, R.id.myMap).size() == 1));
        assertEquals(2, marcadores(plan, R.id.myMap).size());
        assertTrue(textos(plan).contains("Plaza de los Gudaris 1, 20120 Hernani"));

        // Only a bus joins them: by train there is no route.
        elegir(plan, R.id.tipo_transporte_spinner, 2);
        esperarAviso(R.string.ninguna_rutas);
        assertEquals(0, lineas(plan, R.id.myMap).size());
        // Going back to position 1 draws the bus route again, so the plan button has a route to
        // list.
        elegir(plan, R.id.tipo_transporte_spinner, 1);
        assertTrue(Anfitrion.esperar(() -> lineas(plan, R.id.myMap).size() == 1));

        // Listing the routes hides the plan button. The card shows the trip's span as a duration
        // and a start-end pair: 30 min covers 10:27 to 10:57.
        plan.findViewById(R.id.boton_planificador).performClick();
        // Walk to Easo, the 10:35 H1 to Hernani (10:57), arriving at the stop itself.
        assertTrue(Anfitrion.esperar(() -> textos(plan).contains("30 min  /  10:27-10:57")));
        assertTrue(textos(plan).contains("H1"));
        assertEquals(View.GONE, plan.findViewById(R.id.boton_planificador).getVisibility());
        // The toolbar's arrow takes Back's two steps: the map again, then the planner closes.
        Anfitrion.flecha(plan);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.boton_planificador).getVisibility());
        assertFalse(plan.isFinishing());
        Anfitrion.flecha(plan);
        assertTrue(plan.isFinishing());
    }

    @Test
    public void detalleDeRutaYEnvioPorCorreo() {
        final DetalleRutaActivity detalle = abrirDetalle();
        // The 17 minutes are 10:05 to 10:22, the span of the single card that abrirDetalle tapped.
        assertEquals("17 min  /  10:05-10:22", ((TextView) detalle.findViewById(R.id.tiempos_linea)).getText().toString());
        // Three step rows, matching the three expandable groups checked below.
        assertEquals(3, ((LinearLayout) detalle.findViewById(R.id.pasos_linea_layout)).getChildCount());
        List<String> pasos = Anfitrion.textos(detalle.findViewById(R.id.listExp));
        assertTrue(pasos.toString(), pasos.containsAll(Arrays.asList("Trena, norabidea: Errenteria", "E2", "Amara - Errenteria",
                "Joan oinez: Amara (tren)", "Amara (tren)", "Aurreikusitako irteera: 10:05", "Errenteria (tren)",
                "Aurreikusitako iritsiera: 10:22")));
        ExpandableListView lista = detalle.findViewById(R.id.listExp);
        assertEquals(3, lista.getExpandableListAdapter().getGroupCount());
        // Expanding group 0 adds its child rows, and only those rows carry the walking distance.
        lista.expandGroup(0);
        assertTrue(Anfitrion.esperar(() -> Anfitrion.textos(lista).contains("Joan oinez 0 m: Amara (tren)")));
        // The route in the theme's dark colour, from its start to its end.
        List<PolylineOptions> ruta = lineas(detalle, R.id.map);
        assertEquals(1, ruta.size());
        // The polyline colour must equal the theme's primary_dark value, read from the activity's
        // own resources.
        assertEquals(detalle.getResources().getColor(R.color.primary_dark), ruta.get(0).getColor());
        assertEquals(2, marcadores(detalle, R.id.map).size());

        // Sending it: refused for a wrong address, a connection error while the server is down, then sent.
        enviar(detalle, "no-es-un-correo");
        esperarAviso(R.string.error_envio_mensaje);
        // With setCaido on, sending ends in error_conexion and the detail stays open, so the same
        // dialog can be used again.
        Anfitrion.servidor().setCaido(true);
        enviar(detalle, "ana@example.org");
        esperarAviso(R.string.error_conexion);
        assertFalse(detalle.isFinishing());
        Anfitrion.servidor().setCaido(false);
        enviar(detalle, "ana@example.org");
        esperarAviso(R.string.mensaje_enviado);
        List<Map<String, String>> recibidos = Anfitrion.servidor().getRecibidos("sendMensaje");
        // Exactly the refused send and the accepted one are at indices 0 and 1, so the send made
        // while the server was down must not be recorded there.
        assertEquals(Arrays.asList("false", "true"), Arrays.asList(recibidos.get(0).get("aceptado"), recibidos.get(1).get("aceptado")));
        Map<String, String> recibido = recibidos.get(1);
        assertEquals("ana@example.org", recibido.get("email"));
        // The comments field carries the steps as HTML, each step ending in a br tag.
        assertTrue(recibido.get("comentarios").contains("Trena, norabidea: Errenteria<br />"));
        // A successful send closes the detail screen.
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void paradasCercanas() {
        HomeActivity home = Anfitrion.arrancar().get();
        // pulsar clicks the first view whose text matches the "near me" string.
        pulsar(home.getWindow().getDecorView(), texto(R.string.v_cerca_de_mi));
        final QuieroIrAActivity cerca = Anfitrion.abrir(QuieroIrAActivity.class).get();
        final ListView lista = cerca.findViewById(R.id.lista);
        // Bus stops inside the box around the square (Gros - Zurriola is just east of it).
        final List<String> buses = Arrays.asList("ALDERDI EDER", "BOULEVARD", "EASO", "EGIA - TABAKALERA", "GROS - KURSAAL");
        // equals also checks order, which follows the rows of the list's cursor. The message
        // argument prints the names if the wait fails.
        assertTrue(nombres(lista).toString(), Anfitrion.esperar(() -> nombres(lista).equals(buses)));
        // One marker per listed stop: five names, five markers.
        assertEquals(5, marcadores(cerca, R.id.map).size());
        elegir(cerca, R.id.tipo_transporte_spinner, 1);
        assertTrue(Anfitrion.esperar(() -> nombres(lista).equals(Arrays.asList("AMARA (TREN)"))));
        elegir(cerca, R.id.tipo_transporte_spinner, 2);
        // Position 2 lists both kinds: the five bus stops plus the one train stop make six.
        assertTrue(Anfitrion.esperar(() -> nombres(lista).size() == 6));

        // A row centres the map on its stop; a second tap opens the stop.
        View boulevard = fila(lista, "BOULEVARD").findViewById(R.id.container_parada);
        boulevard.performClick();
        // Moving the main looper on by 500 ms runs delayed camera work before the camera field is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(new LatLng(43.32215, -1.98347), ((CameraPosition) mapa(cerca, R.id.map, "camara")).target);
        // The second tap on the same row starts the stop detail with stop id 1002.
        boulevard.performClick();
        assertEquals("1002", paradaAbierta());

        // A marker's info window opens its stop.
        for (Marker m : marcadores(cerca, R.id.map)) {
            if (m.getTitle().equals("EASO")) {
                ((GoogleMap.OnInfoWindowClickListener) mapa(cerca, R.id.map, "alPulsarVentana")).onInfoWindowClick(m);
            }
        }
        assertEquals("1005", paradaAbierta());

        // The row's options: a route to the stop, the lines that stop there.
        fila(lista, "EASO").findViewById(R.id.opciones).performClick();
        opcion(1);
        Intent hasta = siguiente(PlanificadorActivity.class);
        // Both extras are checked in one string: the end is destino and the latitude is the
        // stop's, 43.31602.
        assertEquals("destino 43.31602", hasta.getStringExtra("origen/Destino") + " " + ((LatLng) hasta.getParcelableExtra("latlon")).latitude);
        fila(lista, "EASO").findViewById(R.id.opciones).performClick();
        opcion(2);
        assertEquals("1005", paradaAbierta());

        cerca.findViewById(R.id.iraPlanificador).performClick();
        // Opened from its button the planner gets no extras at all, so getExtras is null, not an
        // empty bundle.
        assertNull(siguiente(PlanificadorActivity.class).getExtras());
        Anfitrion.flecha(cerca);
        assertTrue(cerca.isFinishing());
    }

    @Test
    public void paradasCercanasLejosOSinUbicacion() {
        Anfitrion.arrancar();
        // The location extra places the search at Errenteria instead of the current fix.
        Intent intent = new Intent(Anfitrion.app(), QuieroIrAActivity.class)
                .putExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", punto(43.31201, -1.89853));
        final QuieroIrAActivity cerca = Robolectric.buildActivity(QuieroIrAActivity.class, intent).setup().get();
        // Around Errenteria there is no bus stop, only the train station.
        esperarAviso(R.string.sin_paradas_cerca);
        assertEquals(0, marcadores(cerca, R.id.map).size());
        elegir(cerca, R.id.tipo_transporte_spinner, 2);
        final ListView lista = cerca.findViewById(R.id.lista);
        // Position 2 adds trains, which finds the one station, with one marker.
        assertTrue(Anfitrion.esperar(() -> nombres(lista).equals(Arrays.asList("ERRENTERIA (TREN)"))));
        assertEquals(1, marcadores(cerca, R.id.map).size());

        // Opened without a location, it takes the GPS fix at the square, in a box 3 km wide.
        final QuieroIrAActivity sin = Robolectric.buildActivity(QuieroIrAActivity.class).setup().get();
        final ListView lista2 = sin.findViewById(R.id.lista);
        final List<String> buses = Arrays.asList("ALDERDI EDER", "ANTIGUO - MATIA", "BOULEVARD", "EASO", "EGIA - MUNDAIZ",
                "EGIA - TABAKALERA", "GROS - KURSAAL", "GROS - ZURRIOLA", "INTXAURRONDO");
        assertTrue(nombres(lista2).toString(), Anfitrion.esperar(() -> nombres(lista2).equals(buses)));
        assertEquals(9, marcadores(sin, R.id.map).size());
        assertFalse(sin.isFinishing());

        // With no fix known yet it waits for the first one.
        LocationManager lm = (LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE);
        // Clearing each provider's last fix leaves the activity nothing stored, so it must wait
        // for an update.
        for (String p : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(p, null);
        }
        final QuieroIrAActivity espera = Robolectric.buildActivity(QuieroIrAActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles the screen is still open: with no fix it waits instead of
        // closing.
        assertFalse(espera.isFinishing());
        // Once gps(true) runs, the same nine stops appear, so the fix that arrives is at the
        // square.
        Anfitrion.gps(true);
        final ListView lista3 = espera.findViewById(R.id.lista);
        assertTrue(Anfitrion.esperar(() -> nombres(lista3).equals(buses)));
    }

    @Test
    public void tipoDeRutaYServicioQueNoResponde() throws Exception {
        // Synchronized because the relay's handler thread adds queries while the test thread reads
        // them.
        final List<String> peticiones = Collections.synchronizedList(new ArrayList<>());
        HttpServer proxy = grabador(peticiones);
        try {
            final PlanificadorActivity plan = planificador("origen", new LatLng(Anfitrion.LATITUD, Anfitrion.LONGITUD));
            elegirSalida(plan);
            // The address is added before typing so the geocoder can name the destination.
            direccion(43.30115, -1.97448, "Paseo de Anoeta 10, 20014 Donostia");
            escribir(plan, R.id.autocomplete_places_destino, "anoeta");
            // Three polylines: the service returned three routes for this pair.
            assertTrue(Anfitrion.esperar(() -> lineas(plan, R.id.myMap).size() == 3));
            // Departure in epoch seconds: 10:00 in Madrid on dia, the value elegirSalida set,
            // which must appear as departure_time.
            long salida = dia.atTime(10, 0).atZone(ZoneId.of("Europe/Madrid")).toEpochSecond();
            // The default route type sends no routing preference. The raw query keeps the encoded
            // separator between bus and rail.
            String primera = ultima(peticiones);
            assertTrue(primera, primera.contains("departure_time=" + salida) && primera.contains("transit_mode=bus%7Crail")
                    && !primera.contains("transit_routing_preference"));

            // Spinner positions: 2 sends less_walking, 1 sends fewer_transfers, 0 sends no
            // preference.
            elegir(plan, R.id.tipo_ruta_spinner, 2);
            assertTrue(peticiones.toString(), Anfitrion.esperar(() -> ultima(peticiones).contains("transit_routing_preference=less_walking")));
            // The result is not asserted. The wait only lets the waiting dialog close before the
            // next selection starts a new request.
            Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
            elegir(plan, R.id.tipo_ruta_spinner, 1);
            assertTrue(peticiones.toString(), Anfitrion.esperar(() -> ultima(peticiones).contains("transit_routing_preference=fewer_transfers")));
            assertTrue(Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing() && lineas(plan, R.id.myMap).size() == 3));

            // The service does not answer: the error message, the waiting dialog gone.
            proxy.stop(0);
            elegir(plan, R.id.tipo_ruta_spinner, 0);
            esperarAviso(R.string.error_operacion);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // The routes found last stay listed, fastest first, each card with its own line badge:
            // H1 from Boulevard, 13 from Easo, the train from Amara to Loiola (no badge).
            plan.findViewById(R.id.boton_planificador).performClick();
            // Five texts for three routes, fastest first: 14, 17 and 26 minutes. The train card
            // adds no badge text.
            final List<String> rutas = Arrays.asList("14 min  /  10:27-10:41", "H1", "17 min  /  10:07-10:24", "13", "26 min  /  10:09-10:34");
            assertTrue(textos(plan).toString(), Anfitrion.esperar(() -> textos(plan).containsAll(rutas)));
            // The slice from the first card's text to the end must equal the list exactly, so
            // nothing follows the cards and their order is fixed.
            assertEquals(rutas, textos(plan).subList(textos(plan).indexOf(rutas.get(0)), textos(plan).size()));
            // A card made before another, then shown (twice) for a route, holds that route's steps once.
            RecyclerView cartas = plan.findViewById(R.id.cardlist);
            RecyclerView.ViewHolder carta = cartas.getAdapter().createViewHolder(cartas, 0);
            cartas.getAdapter().createViewHolder(cartas, 0);
            cartas.getAdapter().bindViewHolder(carta, 1);
            cartas.getAdapter().bindViewHolder(carta, 1);
            assertEquals(rutas.subList(2, 4), Anfitrion.textos(carta.itemView));
        } finally {
            // Also runs when an assertion fails, so the port is released. terminar resets the
            // directions property.
            proxy.stop(0);
        }
    }

    @Test
    public void planificadorSinDatosYPuntoDelMapa() {
        // No extras and no picked ends.
        final PlanificadorActivity plan = planificador(null, null);
        // With neither end set, the plan button gives ninguna_rutas at once, so the toast is read
        // without waiting.
        plan.findViewById(R.id.boton_planificador).performClick();
        assertEquals(texto(R.string.ninguna_rutas), ShadowToast.getTextOfLatestToast());
        // Origin option 1 lists saved places. None were inserted in this test, hence sin_sitios.
        plan.findViewById(R.id.opciones_origen).performClick();
        opcion(1);
        assertEquals(texto(R.string.sin_sitios), ShadowToast.getTextOfLatestToast());

        // A tap on the map becomes the origin, named by its address.
        plan.findViewById(R.id.opciones_origen).performClick();
        // Option 2 waits for a tap on the map to set the origin.
        opcion(2);
        // The map opens on the central office, whose nearest known address is at Easo.
        pulsarMapa(plan);
        assertTrue(Anfitrion.esperar(() -> textos(plan).contains("Plaza de Easo 9, 20006 Donostia")));
        assertEquals(1, marcadores(plan, R.id.myMap).size());
        // The current location becomes the destination, named by its address.
        plan.findViewById(R.id.opciones_destino).performClick();
        // Destination option 0 takes the current location, named by FetchAddressIntentService.
        opcion(0);
        assertTrue(Anfitrion.esperar(() -> textos(plan).contains("Gipuzkoa Plaza, 20004 Donostia")));
        assertEquals(2, marcadores(plan, R.id.myMap).size());

        // Without the location permission a typed place still shows on the map.
        Anfitrion.gps(false);
        final PlanificadorActivity sin = Robolectric.buildActivity(PlanificadorActivity.class).setup().get();
        // Idling lets start-up work finish before the place field is typed into.
        shadowOf(Looper.getMainLooper()).idle();
        escribir(sin, R.id.autocomplete_places_origen, "hernani");
        // One marker: the typed origin, the only end set.
        assertTrue(Anfitrion.esperar(() -> marcadores(sin, R.id.myMap).size() == 1));
    }

    @Test
    public void planificadorDesdeLaUbicacionHastaUnPunto() {
        Anfitrion.gps(true);
        // The destination is a point passed with latlon, and the location extra supplies the
        // origin.
        Intent intent = new Intent(Anfitrion.app(), PlanificadorActivity.class).putExtra("origen/Destino", "destino")
                .putExtra("latlon", new LatLng(43.26652, -1.97601)).putExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", punto(Anfitrion.LATITUD, Anfitrion.LONGITUD));
        ActivityController<PlanificadorActivity> c = Robolectric.buildActivity(PlanificadorActivity.class, intent).setup();
        // The location's address names the origin; the destination stays the point passed.
        assertTrue(Anfitrion.esperar(() -> textoCampo(c.get(), R.id.autocomplete_places_origen).equals("Gipuzkoa Plaza, 20004 Donostia")));
        // The passed point is shown as a marker, but its field stays empty.
        assertEquals("", textoCampo(c.get(), R.id.autocomplete_places_destino));
        assertEquals(2, marcadores(c.get(), R.id.myMap).size());
        // Turned, it keeps both ends.
        c.recreate();
        assertTrue(Anfitrion.esperar(() -> marcadores(c.get(), R.id.myMap).size() == 2));
    }

    @Test
    public void direccionDeUnPunto() {
        final List<String> resultados = new ArrayList<>();
        // Results are posted to the main looper's handler, so none arrive until the looper idles.
        ResultReceiver receptor = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int codigo, Bundle datos) {
                // Each result is recorded as code:text, in arrival order.
                resultados.add(codigo + ":" + datos.getString("com.telrotec.attgmugi.RESULT_DATA_KEY"));
            }
        };
        // A second address line is added; the result joins both lines with the system line
        // separator, under code 0.
        Address dosLineas = direccion(43.32364, -1.97818, "Avenida de Zurriola 2");
        dosLineas.setAddressLine(1, "20002 Donostia");
        // The point is a little off the address's coordinates and still gets that address.
        pedirDireccion(receptor, punto(43.3236, -1.9782));
        // With the geocoder's list emptied, the next lookup gets code 1 and no_address_found.
        SombraGeocoder.direcciones.clear();
        pedirDireccion(receptor, punto(43.3236, -1.9782));
        // A null location gets code 1 and no_location_data_provided.
        pedirDireccion(receptor, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0:Avenida de Zurriola 2" + System.getProperty("line.separator") + "20002 Donostia",
                "1:" + texto(R.string.no_address_found), "1:" + texto(R.string.no_location_data_provided)), resultados);
    }

    /** Nearby train stop Amara as origin (from Home's "near me"), a saved place at Errenteria as destination. */
    private PlanificadorActivity planificarAmaraErrenteria() {
        // A saved-places row, written through the content provider before Home starts, so the
        // destination dialog can list it.
        ContentValues sitio = new ContentValues();
        sitio.put("nombre", "Lana");
        sitio.put("tipo_icono", 1);
        sitio.put("latitud", "43.312010");
        sitio.put("longitud", "-1.898530");
        sitio.put("address", "Calle Viteri 30, Errenteria");
        Anfitrion.app().getContentResolver().insert(MugiContentProvider.CONTENT_URI_MIS_SITIOS, sitio);
        HomeActivity home = Anfitrion.arrancar().get();
        pulsar(home.getWindow().getDecorView(), texto(R.string.v_cerca_de_mi));
        final QuieroIrAActivity cerca = Anfitrion.abrir(QuieroIrAActivity.class).get();
        final ListView lista = cerca.findViewById(R.id.lista);
        elegir(cerca, R.id.tipo_transporte_spinner, 1);
        assertTrue(Anfitrion.esperar(() -> nombres(lista).equals(Arrays.asList("AMARA (TREN)"))));
        fila(lista, "AMARA (TREN)").findViewById(R.id.opciones).performClick();
        // Row option 0 starts the planner with the stop as the origin.
        opcion(0);
        final PlanificadorActivity plan = Anfitrion.abrir(PlanificadorActivity.class).get();
        // The origin field shows the nearest seeded address.
        assertTrue(Anfitrion.esperar(() -> textos(plan).contains("Plaza de Easo 9, 20006 Donostia")));
        elegirSalida(plan);
        plan.findViewById(R.id.opciones_destino).performClick();
        // Destination option 1 opens the saved places, and option 0 of that second dialog picks
        // the one inserted above.
        opcion(1);
        opcion(0);
        assertTrue(Anfitrion.esperar(() -> lineas(plan, R.id.myMap).size() == 1));
        assertTrue(textos(plan).contains("Calle Viteri 30, Errenteria"));
        return plan;
    }

    /** The route listed for that pair, opened as a user taps it. */
    private DetalleRutaActivity abrirDetalle() {
        // Builds on planificarAmaraErrenteria, so the route listed is that single one.
        final PlanificadorActivity plan = planificarAmaraErrenteria();
        plan.findViewById(R.id.boton_planificador).performClick();
        // The 10:05 E2 from Amara reaches Errenteria at 10:22; a train gets no line badge.
        assertTrue(Anfitrion.esperar(() -> textos(plan).contains("17 min  /  10:05-10:22")));
        RecyclerView lista = plan.findViewById(R.id.cardlist);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(3, ((ViewGroup) lista.findViewById(R.id.pasos_linea_layout)).getChildCount());
        // Tapping the card finishes the planner and starts the detail screen.
        lista.getChildAt(0).performClick();
        assertTrue(plan.isFinishing());
        return Anfitrion.abrir(DetalleRutaActivity.class).get();
    }

    private static PlanificadorActivity planificador(String extremo, LatLng punto) {
        // Sets the location state before the activity is built.
        Anfitrion.gps(true);
        Intent intent = new Intent(Anfitrion.app(), PlanificadorActivity.class);
        // Extras are added only when an end is given; with null the planner starts with nothing
        // set.
        if (extremo != null) {
            intent.putExtra("origen/Destino", extremo).putExtra("latlon", punto);
        }
        PlanificadorActivity plan = Robolectric.buildActivity(PlanificadorActivity.class, intent).setup().get();
        // marcadores is null until a SupportMapFragment is present, so this waits for the map. Its
        // result is not asserted.
        Anfitrion.esperar(() -> marcadores(plan, R.id.myMap) != null);
        return plan;
    }

    /** The next working Tuesday at 10:00, with the planner's date and time pickers. */
    private void elegirSalida(PlanificadorActivity plan) {
        // The date dialog opens on the click, so the latest dialog is the date picker.
        plan.findViewById(R.id.selector_dia).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero: a trip in March is set as 2.
        fecha.updateDate(dia.getYear(), dia.getMonthValue() - 1, dia.getDayOfMonth());
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        plan.findViewById(R.id.selector_hora).performClick();
        // The time dialog may appear later, so the wait holds until the latest dialog is a
        // TimePickerDialog and not the closed date one.
        Anfitrion.esperar(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(10, 0);
        reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The waits are only as good as their outcome, so the shown text is checked next: 10:00
        // must appear on screen.
        Anfitrion.esperar(() -> !reloj.isShowing());
        assertTrue(textos(plan).contains("10:00"));
    }

    /** Touches a place field, types the text and confirms it with the keyboard's search key. */
    private static void escribir(PlanificadorActivity plan, int campo, String texto) {
        // The place field is a fragment found by its container id, and its input box is a view
        // inside it.
        Fragment f = plan.getSupportFragmentManager().findFragmentById(campo);
        EditText et = f.getView().findViewById(com.google.android.libraries.places.R.id.places_autocomplete_search_input);
        long t = SystemClock.uptimeMillis();
        // A touch down and up on the box precede the text, as a finger would.
        et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        et.setText(texto);
        // The search action submits the text as if typed on the keyboard.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String textoCampo(PlanificadorActivity plan, int campo) {
        Fragment f = plan.getSupportFragmentManager().findFragmentById(campo);
        return ((EditText) f.getView().findViewById(com.google.android.libraries.places.R.id.places_autocomplete_search_input)).getText().toString();
    }

    /**
     * Only changes the selection. Whatever the spinner's listener starts runs later, which is why
     * callers wait.
     */
    private static void elegir(Activity actividad, int spinner, int posicion) {
        ((Spinner) actividad.findViewById(spinner)).setSelection(posicion);
    }

    private static void esperarAviso(int id) {
        // Polls until the latest toast equals the string, then asserts the outcome.
        assertTrue(Anfitrion.esperar(() -> texto(id).equals(ShadowToast.getTextOfLatestToast())));
    }

    private static String paradaAbierta() {
        // Takes started intents until one opens the stop detail, and reads the stop id it carries.
        return siguiente(DetalleParadaActivity.class).getStringExtra("com.telrotec.attgmugi.ID_DATA_STOP");
    }

    private static String ultima(List<String> peticiones) {
        // An empty string when nothing was recorded, so contains checks fail instead of throwing.
        return peticiones.isEmpty() ? "" : peticiones.get(peticiones.size() - 1);
    }

    /** Picks an item of the list dialog on screen. */
    private static void opcion(int posicion) {
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick gets no view and uses the position as the id. Idling then runs the work
        // the choice posted.
        dialogo.getListView().performItemClick(null, posicion, posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enviar(DetalleRutaActivity detalle, String correo) {
        detalle.findViewById(R.id.boton_sendmail).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialogo.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(correo);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pulsar(View raiz, String texto) {
        ArrayList<View> encontradas = new ArrayList<>();
        raiz.findViewsWithText(encontradas, texto, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match only. With no match, get(0) throws.
        encontradas.get(0).performClick();
    }

    private static View fila(ListView lista, String nombre) {
        // Only rows currently laid out are children, so an off-screen stop is not found.
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (Anfitrion.textos(lista.getChildAt(i)).contains(nombre)) {
                return lista.getChildAt(i);
            }
        }
        // Fails the test with the name that was not found.
        throw new AssertionError("Sin fila " + nombre);
    }

    /** The stop names that the list holds, in order. */
    private static List<String> nombres(ListView lista) {
        List<String> nombres = new ArrayList<>();
        // A null adapter gives an empty list, so waits keep polling until the cursor is loaded.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) lista.getAdapter().getItem(i);
            nombres.add(c.getString(c.getColumnIndexOrThrow("stop_name")));
        }
        return nombres;
    }

    /** A tap in the middle of the map view, where the camera points. */
    private static void pulsarMapa(FragmentActivity actividad) {
        View vista = actividad.getSupportFragmentManager().findFragmentById(R.id.myMap).getView();
        long t = SystemClock.uptimeMillis();
        // Half the view's width and height: the centre, where the camera target sits.
        float x = vista.getWidth() / 2f, y = vista.getHeight() / 2f;
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<String> textos(Activity actividad) {
        return Anfitrion.textos(actividad.getWindow().getDecorView());
    }

    private static String texto(int id) {
        return Anfitrion.app().getString(id);
    }

    /**
     * Consumes started intents in order, dropping those for other classes, so a later call sees
     * only what was started after.
     */
    private static Intent siguiente(Class<?> clase) {
        Intent intent;
        while ((intent = shadowOf(Anfitrion.app()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(clase.getName())) {
                return intent;
            }
        }
        // Fails when the queue runs out without a match.
        throw new AssertionError("No se ha abierto " + clase.getSimpleName());
    }

    /** A field of the GoogleMap in that container (the maps stand-in keeps what is drawn), null before the map. */
    private static Object mapa(Activity actividad, int contenedor, String nombre) {
        Fragment f = ((FragmentActivity) actividad).getSupportFragmentManager().findFragmentById(contenedor);
        // The fragment is matched by simple class name. A missing fragment or any other type gives
        // null.
        if (f == null || !f.getClass().getSimpleName().equals("SupportMapFragment")) {
            return null;
        }
        // A null nombre returns the map object itself; otherwise the named field of that map.
        Object mapa = campo(f, "mapa");
        return nombre == null ? mapa : campo(mapa, nombre);
    }

    private static Object campo(Object objeto, String nombre) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses.
            Field campo = objeto.getClass().getDeclaredField(nombre);
            campo.setAccessible(true);
            return campo.get(objeto);
        } catch (ReflectiveOperationException e) {
            // Reflection errors become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<PolylineOptions> lineas(Activity actividad, int contenedor) {
        Map<?, PolylineOptions> lineas = (Map<?, PolylineOptions>) mapa(actividad, contenedor, "lineas");
        // No map gives an empty list, so size checks simply stay false while waiting.
        return lineas == null ? new ArrayList<>() : new ArrayList<>(lineas.values());
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> marcadores(Activity actividad, int contenedor) {
        Map<Marker, ?> marcadores = (Map<Marker, ?>) mapa(actividad, contenedor, "marcadores");
        // No map gives null here, unlike lineas, which is what planificador waits on.
        return marcadores == null ? null : new ArrayList<>(marcadores.keySet());
    }

    private static Address direccion(double lat, double lon, String linea) {
        Address a = new Address(new Locale("es"));
        a.setAddressLine(0, linea);
        a.setLatitude(lat);
        a.setLongitude(lon);
        // Added to a static list that lookups read. The Address is returned so a caller can add
        // more lines.
        SombraGeocoder.direcciones.add(a);
        return a;
    }

    private static Location punto(double lat, double lon) {
        // Only latitude and longitude are set; the provider name is arbitrary.
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static void pedirDireccion(ResultReceiver receptor, Location punto) {
        Intent intent = new Intent(Anfitrion.app(), FetchAddressIntentService.class)
                .putExtra("com.telrotec.attgmugi.RECEIVER", receptor)
                .putExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", punto);
        // create, handleIntent and destroy run the service's work on this thread. Only the
        // delivery to the receiver waits for the looper.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent().destroy();
    }

    /** Points the directions setting at a local relay that records each request and passes it to the stand-in. */
    private static HttpServer grabador(final List<String> peticiones) throws Exception {
        final String destino = Anfitrion.servidor().getUrlDirecciones();
        // Port 0 lets the system choose a free port, read back below.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", http -> {
            String consulta = http.getRequestURI().getRawQuery();
            peticiones.add(consulta);
            // Forwards the recorded raw query to the server's directions URL and returns its body
            // with status 200 and the exact length.
            try (InputStream in = new URL(destino + "?" + consulta).openStream(); OutputStream out = http.getResponseBody()) {
                byte[] cuerpo = in.readAllBytes();
                http.sendResponseHeaders(200, cuerpo.length);
                out.write(cuerpo);
            }
        });
        proxy.start();
        // The app reads this property for its directions requests, so from now on they go through
        // the relay.
        System.setProperty("directions.url", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/json");
        return proxy;
    }
}
