/*
 * Drives the app's line and stop screens as a user would, under Robolectric: each test starts Home
 * through Anfitrion, clicks its way to LineasParadasActivity, DetalleLineaActivity and
 * DetalleParadaActivity, and checks list rows, toasts, dialogs, map markers and the requests the
 * server recorded. Answers arrive asynchronously, so nearly every check first waits with
 * Anfitrion.esperar until the screen shows the expected state. Offline tests turn the network off
 * through the ConnectivityManager shadow after Home is up. The helpers at the end read rows by
 * building each one from its adapter, and read the maps' private fields by reflection.
 */
package com.telrotec.attgmugi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.telrotec.attgmugi.activities.BrowserActivity;
import com.telrotec.attgmugi.activities.DetalleLineaActivity;
import com.telrotec.attgmugi.activities.DetalleParadaActivity;
import com.telrotec.attgmugi.activities.HomeActivity;
import com.telrotec.attgmugi.activities.LineasParadasActivity;
import com.telrotec.attgmugi.adapters.SmartFragmentStatePagerAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.fragments.DestinosDialogFragment;
import com.telrotec.stubs.DatosRed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Issue 7: lines, stops, their details and timetables, favourites and the help tour, as a user
 * runs them from Home, online against the stand-in server and with the network off.
 */
@RunWith(CorredorMugi.class)
public class LineasParadasTest {

    private static final List<String> PARADAS_5_IDA = Arrays.asList("Antiguo - Universidad", "Antiguo - Matia",
            "Alderdi Eder", "Boulevard", "Gros - Kursaal", "Gros - Zurriola");

    /**
     * Runs before each test so that answers made to fail or come back empty with fallar or vaciar
     * in one test do not carry into the next.
     */
    @Before
    public void preparar() {
        Anfitrion.servidor().restablecer();
    }

    // --- 1. Browse lines ---

    @Test
    public void lineasDeHomeDiaNocheYBusqueda() {
        // abrir, used below, yields the controller of the screen of that class that the previous
        // click asked to start.
        ActivityController<HomeActivity> home = Anfitrion.arrancar();
        home.get().findViewById(R.id.busButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        // Tab 0 of the pager holds the lines list and tab 1 the stops list; lista casts that tab's
        // fragment to a ListFragment.
        ListView lineas = lista(lp, 0);
        assertFilas(Arrays.asList("13 - Amara - Egia", "5 - Antiguo - Gros", "H1 - Donostia - Hernani"), lineas, R.id.nombre_linea);
        // The night toggle replaces the three daytime lines with the one night line.
        lp.findViewById(R.id.nocturno).performClick();
        assertFilas(Collections.singletonList("B9 - Boulevard - Intxaurrondo"), lineas, R.id.nombre_linea);
        // Day mode is restored first so that the searches below filter the daytime list.
        lp.findViewById(R.id.diurno).performClick();
        // The lower-case "egia" matches "Egia", so the filter ignores case.
        escribir(fragmento(lp, 0), "egia");
        assertFilas(Collections.singletonList("13 - Amara - Egia"), lineas, R.id.nombre_linea);
        // A text that matches nothing empties the list and toasts no_lineas.
        escribir(fragmento(lp, 0), "zzz");
        assertFilas(Collections.emptyList(), lineas, R.id.nombre_linea);
        assertToast(R.string.no_lineas);

        // The timetables dialog's train entry lists the train lines, and their stops.
        home.get().horariosparadas(null);
        // The latest dialog is the one horariosparadas just opened; its train entry starts a new
        // LineasParadasActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tren).performClick();
        LineasParadasActivity trenes = Anfitrion.abrir(LineasParadasActivity.class).get();
        assertFilas(Collections.singletonList("E2 - Amara - Errenteria"), lista(trenes, 0), R.id.nombre_linea);
        assertEquals(Arrays.asList("AMARA (TREN)", "ERRENTERIA (TREN)", "HERRERA (TREN)", "LOIOLA (TREN)", "PASAIA (TREN)"),
                nombres(lista(trenes, 1), R.id.nombre_parada, 5));
        // Opened with no type, the screen lists the lines and stops of every type.
        LineasParadasActivity todas = Robolectric.buildActivity(LineasParadasActivity.class).setup().get();
        // nombres waits for exactly that many rows; if they never come, it still reads the rows it
        // has, and the size assertion fails with the real count.
        assertEquals(4, nombres(lista(todas, 0), R.id.nombre_linea, 4).size());
        assertEquals(19, nombres(lista(todas, 1), R.id.nombre_parada, 19).size());
    }

    // --- 1 and 3 online: destinations, the line's stops with times, the trip, the timetable ---

    @Test
    public void lineaOnlineDestinosParadasViajeYHorario() {
        Anfitrion.arrancar().get().findViewById(R.id.busButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        ListView lineas = lista(lp, 0);
        // This call only waits for the three lines to load before the tap; its result is not
        // needed.
        nombres(lineas, R.id.nombre_linea, 3);
        pulsar(lineas, 1);
        ListView destinos = destinos(lp);
        assertEquals("[{route_id=5, agency_id=1}]", Anfitrion.servidor().getRecibidos("getRecorridosLinea").toString());
        assertFilas(Arrays.asList("Gros - Zurriola", "Antiguo - Universidad"), destinos, R.id.nombre_parada);
        // Choosing the first direction, Gros - Zurriola, opens the line detail for shape 1_5_0, as
        // the recorded request below shows.
        destinos.getChildAt(0).findViewById(R.id.container_row).performClick();

        final DetalleLineaActivity dl = Anfitrion.abrir(DetalleLineaActivity.class).get();
        assertEquals("5 - Antiguo - Gros", texto(dl, R.id.nombre_linea));
        assertEquals("Gros - Zurriola", texto(dl, R.id.nombre_sentido));
        final RecyclerView paradas = dl.findViewById(R.id.lista_paradas);
        assertEquals(PARADAS_5_IDA, nombres(paradas, R.id.nombre_parada, 6));
        assertEquals("[{agency_id=1, route=5, shape=1_5_0}]", Anfitrion.servidor().getRecibidos("getParadasLineaRecorrido").toString());

        // Minutes since midnight, the unit the trips' hours are compared in; at 14:05 this is 14 *
        // 60 + 5 = 845.
        int ahora = LocalDateTime.now().getHour() * 60 + LocalDateTime.now().getMinute();
        DatosRed datos = Anfitrion.servidor().getDatos();
        // Only when some trip of shape 1_5_0 on today's day type leaves its first stop at or after
        // now is there a trip to draw; otherwise the detail toasts no_datos_tiempos_linea instead.
        if (datos.getViajes(datos.getRecorrido("1_5_0"), datos.tipoDia(LocalDate.now())).stream().anyMatch(v -> v.getHora(0) >= ahora)) {
            // The first trip's line and stops are drawn; a tapped departure shows its trip's stops.
            Anfitrion.esperar(() -> !marcas(dl, 0).isEmpty() && lineasDibujadas(dl, 0) > 0);
            assertEquals(PARADAS_5_IDA, marcas(dl, 0));
            // Row 1 is Antiguo - Matia; its first departure reads as minutes such as "12'", or
            // hours and minutes such as "1h 5'".
            String horas = ((TextView) paradas.getChildAt(1).findViewById(R.id.tiempo_trip1)).getText().toString();
            assertTrue(horas, horas.matches("(\\d+h )?\\d+'"));
            paradas.getChildAt(1).findViewById(R.id.container_trip1).performClick();
            // The tapped departure's request is the second getParadasTrip one recorded; its "trip"
            // parameter names the trip asked for.
            Anfitrion.esperar(() -> Anfitrion.servidor().getRecibidos("getParadasTrip").size() == 2);
            String trip = Anfitrion.servidor().getRecibidos("getParadasTrip").get(1).get("trip");
            // That trip reaches stop 1, Antiguo - Matia, no earlier than now.
            assertTrue(datos.getViaje(trip).getHora(1) >= ahora);
            Anfitrion.esperar(() -> dl.findViewById(R.id.trips_container).getVisibility() == View.VISIBLE);
            List<String> panel = Anfitrion.textos(dl.findViewById(R.id.trips_container));
            // The panel's first text names the tapped stop, and the panel also lists the first
            // four stops of the route.
            assertTrue(panel.toString(), panel.get(0).contains("Antiguo - Matia") && panel.containsAll(PARADAS_5_IDA.subList(0, 4)));
            dl.findViewById(R.id.boton_cerrar).performClick();
            assertEquals(View.GONE, dl.findViewById(R.id.trips_container).getVisibility());
        } else {
            assertToast(R.string.no_datos_tiempos_linea);
        }
        // A second tap on a stop opens it by its stop_rel.
        View fila = paradas.getChildAt(1).findViewById(R.id.container_row);
        // The first tap only shows a hint toast; the second opens the stop, whose detail shows its
        // name in upper case.
        fila.performClick();
        fila.performClick();
        assertEquals(texto(fila, R.id.nombre_parada).toUpperCase(), texto(Anfitrion.abrir(DetalleParadaActivity.class).get(), R.id.nombre_parada));
        // The refresh menu asks again.
        dl.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The refresh repeats the stops request, so two are recorded; assertTrue fails if the wait
        // times out.
        assertTrue(Anfitrion.esperar(() -> Anfitrion.servidor().getRecibidos("getParadasLineaRecorrido").size() == 2));

        // Timetable tab: first departures and frequencies per day type in both directions.
        ((ViewPager) dl.findViewById(R.id.pager)).setCurrentItem(1);
        // Tab 1 is the line's timetable; its first departures and frequencies come from the
        // database, not from the server.
        View horario = fragmento(dl, 1).getView();
        assertEquals(Arrays.asList("06:30", "15'", "07:00", "20'", "08:00", "30'"), Arrays.asList(texto(horario, R.id.primero_laboral),
                texto(horario, R.id.frecuencia_laboral), texto(horario, R.id.primero_sabado), texto(horario, R.id.frecuencia_sabado),
                texto(horario, R.id.primero_festivo), texto(horario, R.id.frecuencia_festivo)));
        // Return-direction first departures per day type: weekdays, Saturdays, holidays.
        assertEquals(Arrays.asList("06:45", "07:10", "08:15"), Arrays.asList(texto(horario, R.id.primero_laboral_vuelta),
                texto(horario, R.id.primero_sabado_vuelta), texto(horario, R.id.primero_festivo_vuelta)));
        assertEquals("ANTIGUO - UNIVERSIDAD", texto(horario, R.id.bus_ida));
        // The operator link opens BrowserActivity with the operator's address in the "URL" extra;
        // shadowOf reads the intent without starting it.
        horario.findViewById(R.id.link_opreador).performClick();
        Intent web = shadowOf(dl).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.tsst.info/", web.getStringExtra("URL"));
    }

    // --- Coming back to an earlier line or stop ---

    @Test
    public void volverAUnaLineaYUnaParadaAnteriores() {
        // The server's hour is fixed at 10:00 today so that departures remain for the rest of the
        // day; this test taps a departure with no branch on the time.
        Anfitrion.servidor().fijarHora(LocalDate.now().atTime(10, 0));
        Anfitrion.arrancar().get().findViewById(R.id.busButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        ListView lineas = lista(lp, 0);
        nombres(lineas, R.id.nombre_linea, 3);
        pulsar(lineas, 1);
        destinos(lp).getChildAt(0).findViewById(R.id.container_row).performClick();
        ActivityController<DetalleLineaActivity> cdl = Anfitrion.abrir(DetalleLineaActivity.class);
        final DetalleLineaActivity dl = cdl.get();
        RecyclerView paradas = dl.findViewById(R.id.lista_paradas);
        nombres(paradas, R.id.nombre_parada, 6);
        // A second screen of a line, then back to the first: a departure opens the first one's trip panel.
        ActivityController<DetalleLineaActivity> cotra = Robolectric.buildActivity(DetalleLineaActivity.class, dl.getIntent()).setup();
        // A second detail screen of the same line and direction, built from the first one's
        // intent, so the first is no longer the most recent.
        DetalleLineaActivity otra = cotra.get();
        nombres((RecyclerView) otra.findViewById(R.id.lista_paradas), R.id.nombre_parada, 6);
        // A departure tapped on the first screen opens the trip panel there and leaves the second
        // screen's panel hidden.
        paradas.getChildAt(1).findViewById(R.id.container_trip1).performClick();
        assertTrue(Anfitrion.esperar(() -> dl.findViewById(R.id.trips_container).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, otra.findViewById(R.id.trips_container).getVisibility());
        dl.findViewById(R.id.boton_cerrar).performClick();
        assertEquals(View.GONE, dl.findViewById(R.id.trips_container).getVisibility());
        // A departure's trip that comes while the screen is stopped shows; one that comes after it has gone is dropped.
        paradas.getChildAt(1).findViewById(R.id.container_trip1).performClick();
        // The waiting dialog shown while the trip request is in flight; the screen is stopped
        // before the answer comes.
        Dialog espera = ShadowDialog.getLatestDialog();
        cdl.pause().stop();
        // The answer arriving while stopped closes the waiting dialog; on return the trip panel is
        // already visible.
        assertTrue(Anfitrion.esperar(() -> !espera.isShowing()));
        cdl.restart().resume();
        assertEquals(View.VISIBLE, dl.findViewById(R.id.trips_container).getVisibility());
        ((RecyclerView) otra.findViewById(R.id.lista_paradas)).getChildAt(1).findViewById(R.id.container_trip1).performClick();
        cotra.pause().stop().destroy();
        esperarRespuestas();

        // Easo, then Gros - Kursaal: each map keeps its own stop (drawn once per map callback).
        Intent easo = new Intent(Anfitrion.app(), DetalleParadaActivity.class).putExtra("com.telrotec.attgmugi.ID_DATA_STOP", "1005");
        // Stop 1005 is shown as EASO; the second screen below uses stop 1003, GROS - KURSAAL.
        final DetalleParadaActivity primera = Robolectric.buildActivity(DetalleParadaActivity.class, easo).setup().get();
        Anfitrion.esperar(() -> marcas(primera, 0).contains("EASO"));
        ActivityController<DetalleParadaActivity> cseg = Robolectric.buildActivity(DetalleParadaActivity.class,
                new Intent(easo).putExtra("com.telrotec.attgmugi.ID_DATA_STOP", "1003")).setup();
        final DetalleParadaActivity segunda = cseg.get();
        // A set is compared because the same stop may be drawn more than once; the first map must
        // still hold only its own stop.
        assertTrue(Anfitrion.esperar(() -> new HashSet<>(marcas(segunda, 0)).equals(Collections.singleton("GROS - KURSAAL"))));
        assertEquals(Collections.singleton("EASO"), new HashSet<>(marcas(primera, 0)));
        // Leaving a stop while its lines reload closes the dialog and drops the request, with no error.
        segunda.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The loading dialog the refresh opened; destroying the screen must close it.
        Dialog carga = ShadowDialog.getLatestDialog();
        cseg.pause().stop().destroy();
        assertFalse(carga.isShowing());
        esperarRespuestas();
        // Once the dropped request's answer has had time to come, no connection-error toast has
        // been shown for it.
        assertNotEquals(Anfitrion.app().getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());

        // Without the location permission the maps still show the line's trip and the stop.
        sinPermiso();
        // With both location permissions denied, a new line detail still draws all six stops.
        final DetalleLineaActivity linea = Robolectric.buildActivity(DetalleLineaActivity.class, dl.getIntent()).setup().get();
        assertTrue(Anfitrion.esperar(() -> marcas(linea, 0).equals(PARADAS_5_IDA)));
        final DetalleParadaActivity parada = Robolectric.buildActivity(DetalleParadaActivity.class, easo).setup().get();
        assertTrue(Anfitrion.esperar(() -> marcas(parada, 0).contains("EASO")));
    }

    // --- 1, 3 and 4 offline ---

    @Test
    public void sinRedLineaParadasMapaYHorariosDeParada() {
        ActivityController<HomeActivity> home = Anfitrion.arrancar();
        // The network goes off after Home is up, so the bus button and everything after it take
        // the offline paths.
        sinRed();
        home.get().findViewById(R.id.busButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        ListView lineas = lista(lp, 0);
        nombres(lineas, R.id.nombre_linea, 3);
        pulsar(lineas, 1);
        // Offline, tapping a line opens its detail directly with no destinations dialog and no
        // request to the server.
        final ActivityController<DetalleLineaActivity> cdl = Anfitrion.abrir(DetalleLineaActivity.class);
        final DetalleLineaActivity dl = cdl.get();
        assertTrue(Anfitrion.servidor().getRecibidos("getRecorridosLinea").isEmpty());
        assertEquals("5 - Antiguo - Gros", texto(dl, R.id.nombre_linea));
        // Offline, tab 0 of the detail is a ListView of upper-case stop names rather than the
        // online RecyclerView.
        ListView paradas = lista(dl, 0);
        List<String> nombres = nombres(paradas, R.id.nombre_parada, 6);
        assertEquals(mayusculas(PARADAS_5_IDA), nombres);
        // Markers come after the rows; once all six are drawn, their titles follow the rows'
        // order.
        Anfitrion.esperar(() -> marcas(dl, 0).size() == 6);
        assertEquals(nombres, marcas(dl, 0));

        // A first tap on a row only hints; the second opens that stop, with the lines that serve it.
        View fila = paradas.getAdapter().getView(4, null, paradas).findViewById(R.id.container_row);
        fila.performClick();
        assertEquals("Pulse otra vez para ir al detalle de la parada", ShadowToast.getTextOfLatestToast());
        fila.performClick();
        DetalleParadaActivity dp = Anfitrion.abrir(DetalleParadaActivity.class).get();
        assertEquals("GROS - KURSAAL", texto(dp, R.id.nombre_parada));
        ListView lineasParada = lista(dp, 0);
        assertFilas(Arrays.asList("5 - Antiguo - Gros", "B9 - Boulevard - Intxaurrondo"), lineasParada, R.id.nombre_linea);
        // Opened from a row, the stop detail starts on tab 0, its lines.
        assertEquals(0, ((ViewPager) dp.findViewById(R.id.pager)).getCurrentItem());
        // Offline a line of the stop opens straight on its detail.
        pulsar(lineasParada, 1);
        DetalleLineaActivity b9 = Anfitrion.abrir(DetalleLineaActivity.class).get();
        assertEquals("B9 - Boulevard - Intxaurrondo", texto(b9, R.id.nombre_linea));
        // B9 runs no weekdays: its timetable at Gros - Kursaal says so.
        ListView paradasB9 = lista(b9, 0);
        // B9 has four stops and Gros - Kursaal is the second one.
        assertEquals("GROS - KURSAAL", nombres(paradasB9, R.id.nombre_parada, 4).get(1));
        paradasB9.getAdapter().getView(1, null, paradasB9).findViewById(R.id.ir_a_horarios).performClick();
        DetalleParadaActivity nocturno = Anfitrion.abrir(DetalleParadaActivity.class).get();
        // The timetable grid starts on weekdays, and B9 has no weekday passes, so the toast shows
        // and the grid is empty.
        esperarToast(R.string.no_horarios_lab);
        assertEquals(0, ((GridView) fragmento(nocturno, 1).getView().findViewById(R.id.grid_horarios)).getAdapter().getCount());

        // The timetable button opens the stop on its Timetable tab, for this line.
        paradas.getAdapter().getView(3, null, paradas).findViewById(R.id.ir_a_horarios).performClick();
        DetalleParadaActivity horarios = Anfitrion.abrir(DetalleParadaActivity.class).get();
        assertEquals("BOULEVARD", texto(horarios, R.id.nombre_parada));
        assertEquals(1, ((ViewPager) horarios.findViewById(R.id.pager)).getCurrentItem());
        View tab = fragmento(horarios, 1).getView();
        assertEquals("Antiguo - Gros", texto(tab, R.id.texto_linea));
        GridView grid = tab.findViewById(R.id.grid_horarios);
        // Weekdays: line 5 passes the Boulevard 14 minutes after 06:30 one way and 7 after 06:45 the other.
        assertEquals("06:44", grid.getAdapter().getItem(0));
        assertEquals("06:52", grid.getAdapter().getItem(1));
        tab.findViewById(R.id.sabados).performClick();
        // Saturday's first departure, 07:00, plus the same 14 minutes gives 07:14; holidays give
        // 08:00 + 14 = 08:14.
        assertEquals("07:14", grid.getAdapter().getItem(0));
        tab.findViewById(R.id.festivos).performClick();
        assertEquals("08:14", grid.getAdapter().getItem(0));
        // After the view is rebuilt, the grid is back on weekdays, so the day chosen before is not
        // kept.
        rehacerVista(fragmento(horarios, 1));
        assertEquals("06:44", ((GridView) fragmento(horarios, 1).getView().findViewById(R.id.grid_horarios)).getAdapter().getItem(0));

        // A marker's info window opens its stop.
        GoogleMap.OnInfoWindowClickListener alPulsar = campo(mapa(dl, 0), "alPulsarVentana");
        // The map's info-window listener is read from its private field alPulsarVentana; marker 1
        // follows stop order, so it is Antiguo - Matia.
        alPulsar.onInfoWindowClick(marcadores(dl, 0).get(1));
        assertEquals("ANTIGUO - MATIA", texto(Anfitrion.abrir(DetalleParadaActivity.class).get(), R.id.nombre_parada));

        // The timetable tab of the line has no operator links offline.
        ((ViewPager) dl.findViewById(R.id.pager)).setCurrentItem(1);
        // Offline, the line's timetable tab still fills from the database but hides the operator
        // link.
        assertEquals("06:30", texto(fragmento(dl, 1).getView(), R.id.primero_laboral));
        assertEquals(View.GONE, fragmento(dl, 1).getView().findViewById(R.id.link_opreador).getVisibility());
        // A rebuilt timetable view fills again from the database with the same first departure.
        rehacerVista(fragmento(dl, 1));
        assertEquals("06:30", texto(fragmento(dl, 1).getView(), R.id.primero_laboral));
        // Back on the Boulevard, opened before Antiguo - Matia, its map still shows its own stop.
        assertEquals(Collections.singleton("BOULEVARD"), new HashSet<>(marcas(horarios, 0)));

        // Without the location permission the maps still show the stops, also when the line's
        // stops are loaded before its map (the screen recreated).
        sinPermiso();
        // Recreating the screen with permissions denied loads the stops before the map, the other
        // order of the two callbacks.
        cdl.recreate();
        assertTrue(Anfitrion.esperar(() -> marcas(cdl.get(), 0).equals(nombres)));
        // The Boulevard stop's intent, reused with permissions denied.
        final DetalleParadaActivity parada = Robolectric.buildActivity(DetalleParadaActivity.class, horarios.getIntent()).setup().get();
        assertTrue(Anfitrion.esperar(() -> marcas(parada, 0).contains("BOULEVARD")));
    }

    // --- 2 and 4 online ---

    @Test
    public void paradasBusquedaYDetalleOnline() {
        Anfitrion.arrancar().get().findViewById(R.id.busButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        ((ViewPager) lp.findViewById(R.id.pager)).setCurrentItem(1);
        ListView paradas = lista(lp, 1);
        // Fourteen bus stops in all; the same count is used by the favourites test.
        assertEquals(14, nombres(paradas, R.id.nombre_parada, 14).size());
        // A text that matches no stop empties the list and toasts no_paradas.
        escribir(fragmento(lp, 1), "zzz");
        assertFilas(Collections.emptyList(), paradas, R.id.nombre_parada);
        assertToast(R.string.no_paradas);
        escribir(fragmento(lp, 1), "gros");
        assertFilas(Arrays.asList("GROS - KURSAAL", "GROS - ZURRIOLA"), paradas, R.id.nombre_parada);
        // Row 0 of the filtered list is Gros - Kursaal; online, its detail asks getLineasParadas
        // for stop 1003.
        pulsar(paradas, 0);

        final DetalleParadaActivity dp = Anfitrion.abrir(DetalleParadaActivity.class).get();
        assertEquals("GROS - KURSAAL", texto(dp, R.id.nombre_parada));
        final RecyclerView lineas = dp.findViewById(R.id.lista_lineas);
        List<String> nombres = nombres(lineas, R.id.nombre_linea, 2);
        assertEquals(Arrays.asList("5 - Antiguo - Gros", "B9 - Boulevard - Intxaurrondo"), nombres);
        assertEquals("[{parada=1003}]", Anfitrion.servidor().getRecibidos("getLineasParadas").toString());
        Anfitrion.esperar(() -> marcas(dp, 0).contains("GROS - KURSAAL"));
        assertTrue(marcas(dp, 0).contains("GROS - KURSAAL"));

        // An error answer to that request: out of service, the waiting dialog closed.
        Anfitrion.servidor().fallar("getRecorridosLinea");
        // With the directions request failing, tapping the stop's first line toasts out of service
        // and closes the waiting dialog.
        lineas.getChildAt(0).performClick();
        esperarToast(R.string.linea_fuera_servicio);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failure is cleared so that the next tap gets its directions.
        Anfitrion.servidor().restablecer();

        // A line of the stop asks for its directions; choosing one opens the line for it.
        lineas.getChildAt(0).performClick();
        ListView destinos = destinos(dp);
        assertEquals("[{route_id=5, agency_id=1}]", Anfitrion.servidor().getRecibidos("getRecorridosLinea").toString());
        assertFilas(Arrays.asList("Gros - Zurriola", "Antiguo - Universidad"), destinos, R.id.nombre_parada);
        destinos.getChildAt(1).findViewById(R.id.container_row).performClick();
        DetalleLineaActivity dl = Anfitrion.abrir(DetalleLineaActivity.class).get();
        assertEquals("Antiguo - Universidad", texto(dl, R.id.nombre_sentido));
        Anfitrion.esperar(() -> Anfitrion.servidor().getRecibidos("getParadasLineaRecorrido").size() == 1);
        assertEquals("1_5_1", Anfitrion.servidor().getRecibidos("getParadasLineaRecorrido").get(0).get("shape"));

        // Boulevard on a working day at 21:55, the phone's clock at 22:03: line 5's 21:59 bus has gone
        // and its 22:07 is minutes away, B9 runs no more and H1's one bus (22:00) has gone. A row shown
        // for one line after another keeps nothing of the line before.
        LocalDate dia = LocalDate.now();
        // Steps forward day by day until the server's data calls the date a weekday ("laboral").
        while (!Anfitrion.servidor().getDatos().tipoDia(dia).equals("laboral")) {
            dia = dia.plusDays(1);
        }
        // The server answers as at 21:55 on that weekday.
        Anfitrion.servidor().fijarHora(dia.atTime(21, 55));
        TimeZone zona = TimeZone.getDefault();
        // Seconds from the current UTC time of day to 22:03:30; at 20:00:00 UTC this is 79410 -
        // 72000 = 7410.
        int desfase = LocalTime.of(22, 3, 30).toSecondOfDay() - LocalTime.now(ZoneOffset.UTC).toSecondOfDay();
        // The offset is folded into plus or minus twelve hours and cut to whole minutes; 7410
        // gives floorMod(50610, 86400) - 43200 = 7410, then 7410 / 60 * 60 = 7380 s, an offset of
        // +02:03, so the phone's clock reads 22:03.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((Math.floorMod(desfase + 43200, 86400) - 43200) / 60 * 60)));
        try {
            // Boulevard, stop 1002, built while the default time zone is shifted, so its rows
            // compute times from the phone's 22:03.
            DetalleParadaActivity boulevard = Robolectric.buildActivity(DetalleParadaActivity.class,
                    new Intent(Anfitrion.app(), DetalleParadaActivity.class).putExtra("com.telrotec.attgmugi.ID_DATA_STOP", "1002")).setup().get();
            RecyclerView filas = boulevard.findViewById(R.id.lista_lineas);
            assertEquals(Arrays.asList("5 - Antiguo - Gros", "B9 - Boulevard - Intxaurrondo", "H1 - Donostia - Hernani"),
                    nombres(filas, R.id.nombre_linea, 3));
            // A single holder bound in turn to rows 1, 0 and 2, so any value one line leaves
            // behind would show in the next line's row.
            RecyclerView.ViewHolder fila = filas.getAdapter().createViewHolder(filas, 0);
            List<String> vistas = new ArrayList<>();
            for (int i : new int[] {1, 0, 2}) {
                filas.getAdapter().bindViewHolder(fila, i);
                // Digits become 9 so that the minutes until the bus need not be exact; the third
                // field is the icon's visibility, 0 for VISIBLE and 8 for GONE.
                vistas.add(texto(fila.itemView, R.id.primer_tiempo) + "|" + texto(fila.itemView, R.id.segundo_tiempo).replaceAll("\\d", "9")
                        + "|" + fila.itemView.findViewById(R.id.icono_conexion).getVisibility());
            }
            assertEquals(Arrays.asList("  " + Anfitrion.app().getString(R.string.sin_salidas) + "||8", "|9'|0", "||0"), vistas);
        } finally {
            // The default zone is restored even if an assertion fails, so later tests see the real
            // clock.
            TimeZone.setDefault(zona);
        }
    }

    // --- 5. Favourites ---

    @Test
    public void favoritosDeLineaYParada() {
        ActivityController<HomeActivity> home = Anfitrion.arrancar();
        sinRed();
        home.get().findViewById(R.id.busButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        ListView lineas = lista(lp, 0);
        nombres(lineas, R.id.nombre_linea, 3);
        pulsar(lineas, 0);
        DetalleLineaActivity dl = Anfitrion.abrir(DetalleLineaActivity.class).get();
        dl.findViewById(R.id.boton_favorito).performClick();
        assertToast(R.string.anadido_favoritos);
        nombres(lista(lp, 1), R.id.nombre_parada, 14);
        // Row 2 of the fourteen stops is Anoeta.
        pulsar(lista(lp, 1), 2);
        DetalleParadaActivity dp = Anfitrion.abrir(DetalleParadaActivity.class).get();
        assertEquals("ANOETA", texto(dp, R.id.nombre_parada));
        dp.findViewById(R.id.boton_favorito).performClick();
        assertToast(R.string.anadido_favoritos);
        assertEquals(Arrays.asList("1:13:1", "0:1007:null"), favoritos());

        // The favourites button opens the lists restricted to saved lines and stops.
        home.get().findViewById(R.id.favoritosButton).performClick();
        LineasParadasActivity fav = Anfitrion.abrir(LineasParadasActivity.class).get();
        assertFilas(Collections.singletonList("13 - Amara - Egia"), lista(fav, 0), R.id.nombre_linea);
        assertFilas(Collections.singletonList("ANOETA"), lista(fav, 1), R.id.nombre_parada);

        // A second tap on the star takes the line out; the drawer's entry then lists no line.
        dl.findViewById(R.id.boton_favorito).performClick();
        // A second tap on the star removes the line and leaves only the stop's row.
        assertToast(R.string.eliminado_favoritos);
        assertEquals(Collections.singletonList("0:1007:null"), favoritos());
        NavigationView menu = home.get().findViewById(R.id.navigation_view);
        // The drawer's favourites entry opens the same filtered screen as the button.
        menu.getMenu().performIdentifierAction(R.id.favoritos, 0);
        LineasParadasActivity fav2 = Anfitrion.abrir(LineasParadasActivity.class).get();
        // No saved line remains, so the lines list is empty and toasts no_lineas.
        assertFilas(Collections.emptyList(), lista(fav2, 0), R.id.nombre_linea);
        assertToast(R.string.no_lineas);
    }

    // --- 6. Help tour ---

    @Test
    public void ayudaMuestraSusPasosUnoTrasOtro() {
        // This button opens the screen with four lines; the tour waits for them so that its steps
        // have rows to point at.
        Anfitrion.arrancar().get().findViewById(R.id.ambosButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        nombres(lista(lp, 0), R.id.nombre_linea, 4);
        // Six steps on the lines tab; the third is about filtering and the last about the line
        // rows.
        List<String> pasos = ayuda(lp);
        assertEquals(6, pasos.size());
        assertTrue(pasos.get(2), pasos.get(2).contains("filtras las líneas"));
        assertTrue(pasos.get(5), pasos.get(5).contains("Cada línea muestra"));
        // On the Stops tab the tour shows the stops' search and list instead, and can be run again.
        ((ViewPager) lp.findViewById(R.id.pager)).setCurrentItem(1);
        // Four steps on the stops tab, ending on the stops' search.
        pasos = ayuda(lp);
        assertEquals(4, pasos.size());
        assertTrue(pasos.get(3), pasos.get(3).contains("nombre de la paradas"));
    }

    /** Opens the help menu and dismisses each step as it shows; the steps' texts. */
    private static List<String> ayuda(FragmentActivity a) {
        // The info menu item starts the tour; each step appears after a delay.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        List<String> pasos = new ArrayList<>();
        View paso;
        // The loop ends when pasoDeAyuda finds no step on screen after waiting a second.
        while ((paso = pasoDeAyuda(a)) != null) {
            // The step's first text is the one checked.
            pasos.add(Anfitrion.textos(paso).get(0));
            // A click on the step dismisses it; idling the looper lets the dismissal finish before
            // the next step is looked for.
            paso.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pasos;
    }

    // --- Error paths ---

    @Test
    public void servidorCaidoOVacio() {
        ActivityController<HomeActivity> home = Anfitrion.arrancar();
        home.get().findViewById(R.id.busButton).performClick();
        LineasParadasActivity lp = Anfitrion.abrir(LineasParadasActivity.class).get();
        ListView lineas = lista(lp, 0);
        nombres(lineas, R.id.nombre_linea, 3);

        // A line with no directions today is out of service.
        Anfitrion.servidor().vaciar("getRecorridosLinea");
        // Row 2 is H1; with its directions answer emptied, it is out of service and the
        // destinations dialog goes away.
        pulsar(lineas, 2);
        esperarToast(R.string.linea_fuera_servicio);
        assertNull(dialogo(lp));

        // Directions given, the stops' answer empty: the detail says there is no data.
        Anfitrion.servidor().restablecer();
        // Directions answer normally again, but the stops answer is emptied, so the detail opens
        // and toasts no_datos_paradas_linea.
        Anfitrion.servidor().vaciar("getParadasLineaRecorrido");
        pulsar(lineas, 2);
        destinos(lp).getChildAt(0).findViewById(R.id.container_row).performClick();
        // Only the screen's creation is needed here; the controller is not kept.
        Anfitrion.abrir(DetalleLineaActivity.class);
        esperarToast(R.string.no_datos_paradas_linea);
        // Asked again for the directions, an error answer closes the dialog as out of service.
        Anfitrion.servidor().fallar("getRecorridosLinea");
        // Clears the last toast so that only a new out-of-service toast, not the earlier one,
        // satisfies the wait after getDestinos("5", "40") is called again on the still open
        // dialog.
        ShadowToast.reset();
        ((DestinosDialogFragment) dialogo(lp)).getDestinos("5", "40");
        esperarToast(R.string.linea_fuera_servicio);
        assertNull(dialogo(lp));

        // Server down: the online line and stop details show the connection error; the timetable
        // tab, from the database, still shows.
        Anfitrion.servidor().restablecer();
        pulsar(lineas, 1);
        ListView destinos = destinos(lp);
        // The server goes down after the directions are shown, so only the detail's own request
        // fails.
        Anfitrion.servidor().setCaido(true);
        destinos.getChildAt(0).findViewById(R.id.container_row).performClick();
        DetalleLineaActivity dl = Anfitrion.abrir(DetalleLineaActivity.class).get();
        esperarToast(R.string.error_conexion);
        // The timetable tab reads the database, so it still shows 06:30 with the server down.
        assertEquals("06:30", texto(fragmento(dl, 1).getView(), R.id.primero_laboral));

        // The latest toast is already error_conexion; clearing it makes the next wait require a
        // new one from the stop detail.
        ShadowToast.reset();
        // Row 0 of the stops tab is Alderdi Eder.
        pulsar(lista(lp, 1), 0);
        DetalleParadaActivity dp = Anfitrion.abrir(DetalleParadaActivity.class).get();
        esperarToast(R.string.error_conexion);
        assertEquals("ALDERDI EDER", texto(dp, R.id.nombre_parada));

        // A line missing from the downloaded tables opens with no name.
        Intent nueva = new Intent(Anfitrion.app(), DetalleLineaActivity.class)
                .putExtra("com.telrotec.attgmugi.ID_DATA_LINEA", "99").putExtra("com.telrotec.attgmugi.ID_DATA_AGENCY", "1");
        assertEquals("", texto(Robolectric.buildActivity(DetalleLineaActivity.class, nueva).setup().get(), R.id.nombre_linea));
    }

    // --- helpers ---

    private static void sinPermiso() {
        // Denies both fine and coarse location on the application shadow, so screens built
        // afterwards see neither permission.
        shadowOf(Anfitrion.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper for a second, so that the answers to the requests in flight come. */
    private static void esperarRespuestas() {
        // The condition stays false until a second has passed, so esperar keeps running the looper
        // for that second.
        long fin = System.currentTimeMillis() + 1000;
        Anfitrion.esperar(() -> System.currentTimeMillis() > fin);
    }

    /** Takes the tab's view down and builds it again on the same fragment. */
    private static void rehacerVista(Fragment f) {
        // Each commitNow runs at once, so the view is destroyed and built again on the same
        // fragment before this returns.
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
    }

    /**
     * Upper-case copy of the texts, in the same order.
     */
    private static List<String> mayusculas(List<String> textos) {
        List<String> l = new ArrayList<>();
        textos.forEach(t -> l.add(t.toUpperCase()));
        return l;
    }

    private static void sinRed() {
        // A null active network makes the app's connectivity check see no connection.
        ConnectivityManager cm = (ConnectivityManager) Anfitrion.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void esperarToast(final int texto) {
        // Waits for the toast, then asserts so that a timeout reports the expected and actual
        // texts.
        Anfitrion.esperar(() -> Anfitrion.app().getString(texto).equals(ShadowToast.getTextOfLatestToast()));
        assertToast(texto);
    }

    private static void assertToast(int texto) {
        assertEquals(Anfitrion.app().getString(texto), ShadowToast.getTextOfLatestToast());
    }

    private static Fragment fragmento(FragmentActivity a, int tab) {
        // The fragment the pager's adapter registered for that tab position.
        return ((SmartFragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getRegisteredFragment(tab);
    }

    private static ListView lista(FragmentActivity a, int tab) {
        // The tab's fragment must be a ListFragment, or the cast fails.
        return ((ListFragment) fragmento(a, tab)).getListView();
    }

    /**
     * Takes either a View or an activity; anything else fails the cast.
     */
    private static String texto(Object en, int id) {
        // findViewById on an activity or a view; the result must be a TextView.
        View v = en instanceof View ? ((View) en).findViewById(id) : ((FragmentActivity) en).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Setting the search field's text, with no key events, is enough to make the tab filter.
     */
    private static void escribir(Fragment f, String texto) {
        ((EditText) f.getView().findViewById(R.id.search_text)).setText(texto);
    }

    /** Waits for the list to show those rows (the texts its adapter gives them). */
    private static void assertFilas(final List<String> esperadas, final ListView l, final int id) {
        // Besides the texts, a non-empty list must have laid out at least one row, so the test
        // does not go on before the screen shows them.
        Anfitrion.esperar(() -> l.getAdapter() != null && leer(l, id).equals(esperadas) && (esperadas.isEmpty() || l.getChildCount() > 0));
        // Repeated after the wait so that a timeout fails with both lists in the message.
        assertEquals(esperadas, leer(l, id));
    }

    /** Once the list holds that many rows, their texts. */
    private static List<String> nombres(final ListView l, int id, final int cuantas) {
        // Waits for exactly that many rows and at least one laid out, then reads them all.
        Anfitrion.esperar(() -> l.getAdapter() != null && l.getAdapter().getCount() == cuantas && l.getChildCount() > 0);
        return leer(l, id);
    }

    /**
     * Each row is built afresh with getView(i, null, l), so rows off screen are read too.
     */
    private static List<String> leer(ListView l, int id) {
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            nombres.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString());
        }
        return nombres;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> nombres(final RecyclerView r, int id, final int cuantas) {
        // Waits for the count and a laid-out child, then builds and binds a holder of each row's
        // own view type.
        Anfitrion.esperar(() -> r.getAdapter() != null && r.getAdapter().getItemCount() == cuantas && r.getChildCount() > 0);
        List<String> nombres = new ArrayList<>();
        RecyclerView.Adapter a = r.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(r, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            nombres.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return nombres;
    }

    private static void pulsar(ListView l, int i) {
        // Clicks position i as a tap would, with a freshly built row view and that row's id.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getItemIdAtPosition(i));
    }

    private static DialogFragment dialogo(FragmentActivity a) {
        // The destinations dialog by its tag; null once it is dismissed, which the error tests
        // assert.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("destinosDialogFragment");
    }

    /** The destinations dialog's list, once it shows. */
    private static ListView destinos(final FragmentActivity a) {
        // Waits for the dialog and its view, then for its list to show rows.
        Anfitrion.esperar(() -> dialogo(a) != null && dialogo(a).getView() != null);
        final ListView l = dialogo(a).getView().findViewById(R.id.list);
        Anfitrion.esperar(() -> l.getChildCount() > 0);
        return l;
    }

    /** The favourites table, as "tipo:codigo:agencia" rows. */
    private static List<String> favoritos() {
        List<String> filas = new ArrayList<>();
        // Sorted by _id, so rows come in insertion order; columns 1 to 3 are joined with colons.
        try (Cursor c = Anfitrion.app().getContentResolver().query(MugiContentProvider.CONTENT_URI_FAVORITOS, null, null, null, "_id")) {
            while (c.moveToNext()) {
                filas.add(c.getString(1) + ":" + c.getString(2) + ":" + c.getString(3));
            }
        }
        return filas;
    }

    private static GoogleMap mapa(FragmentActivity a, int tab) {
        // The map fragment is a child of the tab's fragment; getMapAsync delivers the map later,
        // so it is captured in a one-element array and waited for.
        SupportMapFragment mf = (SupportMapFragment) fragmento(a, tab).getChildFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] m = new GoogleMap[1];
        mf.getMapAsync(g -> m[0] = g);
        Anfitrion.esperar(() -> m[0] != null);
        return m[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object objeto, String nombre) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses; a
            // missing field fails the test.
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stop markers on the tab's map (the fixed "Mugi ATTG" one left out). */
    private static List<Marker> marcadores(FragmentActivity a, int tab) {
        List<Marker> l = new ArrayList<>();
        // The map's private "marcadores" field is keyed by marker; the fixed marker titled "Mugi
        // ATTG" is skipped.
        for (Marker m : ((Map<Marker, ?>) campo(mapa(a, tab), "marcadores")).keySet()) {
            if (!"Mugi ATTG".equals(m.getTitle())) {
                l.add(m);
            }
        }
        return l;
    }

    /**
     * Titles in the map's key order; the list comparisons above rely on it following stop order.
     */
    private static List<String> marcas(FragmentActivity a, int tab) {
        List<String> titulos = new ArrayList<>();
        marcadores(a, tab).forEach(m -> titulos.add(m.getTitle()));
        return titulos;
    }

    private static int lineasDibujadas(FragmentActivity a, int tab) {
        // Counts the entries of the map's private "lineas" field, the lines drawn on it.
        return ((Map<?, ?>) campo(mapa(a, tab), "lineas")).size();
    }

    /** The help step on screen, after its delay, or null when the tour has ended. */
    private static View pasoDeAyuda(FragmentActivity a) {
        // Idles the main looper for a second so that a delayed step has time to appear, then looks
        // for it among the window's top-level views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }
}
