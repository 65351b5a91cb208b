/*
 * Runs Routing end to end through its Builder with a bus transit request and checks the listener's
 * calls and the routes it returns. One ServidorMugi is started for the whole class and stopped
 * after it. Each test goes through pedir, which points the directions.url system property at a
 * URL, builds and executes the request, then runs the main looper until a second listener call
 * arrives. The cases are a route found, no route, and a port where nothing listens.
 */
package com.telrotec.directions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.telrotec.stubs.ServicioDirecciones;
import com.telrotec.stubs.ServidorMugi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Routing built as PlanificadorActivity builds it, against the directions stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoutingTest {

    private static ServidorMugi servidor;
    // Monday 4 March 2024, 08:00 in the network's zone.
    private static final long LUNES_8 = LocalDateTime.of(2024, 3, 4, 8, 0).atZone(ServicioDirecciones.ZONA).toEpochSecond();

    @BeforeClass
    public static void iniciar() {
        // Started once for the class, so all three tests share one server.
        servidor = ServidorMugi.iniciar(0);
    }

    @AfterClass
    public static void parar() {
        servidor.parar();
    }

    /** Records the listener's calls in order. */
    private static class Oyente implements RoutingListener {
        /**
         * Call names in arrival order; pedir requires "start" first and then waits for exactly one
         * more entry.
         */
        final List<String> llamadas = new ArrayList<>();
        /**
         * Set only by onRoutingSuccess, so it stays null after a failure or a cancel.
         */
        ArrayList<Route> rutas;

        public void onRoutingStart() { llamadas.add("start"); }
        public void onRoutingSuccess(ArrayList<Route> r, int i) { rutas = r; llamadas.add("success"); }
        public void onRoutingFailure() { llamadas.add("failure"); }
        public void onRoutingCancelled() { llamadas.add("cancelled"); }
    }

    private Oyente pedir(String url, LatLng origen, LatLng destino) throws InterruptedException {
        // The property is JVM-wide and stays set after the call; each test sets its own value
        // before asking.
        System.setProperty("directions.url", url);
        Oyente oyente = new Oyente();
        // departureTime takes epoch seconds, since LUNES_8 comes from toEpochSecond.
        new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.TRANSIT)
                .withListener(oyente)
                .alternativeRoutes(true)
                .waypoints(origen, destino)
                .key("clave")
                .transitMode(AbstractRouting.TransitMode.BUS)
                .departureTime(LUNES_8)
                .language("es")
                .build()
                .execute();
        // onRoutingStart must already have been called inside execute(), before any result comes
        // back.
        assertEquals(List.of("start"), oyente.llamadas);
        // Polls up to 500 times with 20 ms pauses, about 10 s in all; each round runs the tasks
        // queued on Robolectric's main looper, where a result posted to the main thread would
        // wait.
        for (int i = 0; i < 500 && oyente.llamadas.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails on a timeout, when only "start" is recorded, and when more than one outcome has
        // arrived by then.
        assertEquals(2, oyente.llamadas.size());
        return oyente;
    }

    @Test
    public void unaLineaUneLosDosPuntos() throws Exception {
        // Near Antiguo - Universidad and Gros - Zurriola, the two ends of line 5.
        Oyente o = pedir(servidor.getUrlDirecciones(), new LatLng(43.3095, -2.0080), new LatLng(43.3247, -1.9745));
        assertEquals("success", o.llamadas.get(1));
        // One route, even though alternativeRoutes(true) was asked for.
        assertEquals(1, o.rutas.size());
        Route ruta = o.rutas.get(0);
        // The route starts at the origin itself, within 1e-5 degrees.
        assertEquals(43.3095, ruta.getPoints().get(0).latitude, 1e-5);
        // Walk to the stop, ride, then walk from the stop.
        assertEquals(3, ruta.getSegments().size());
        assertEquals("WALKING", ruta.getSegments().get(0).getTravel_mode());
        assertEquals("WALKING", ruta.getSegments().get(2).getTravel_mode());
        assertEquals("Camina hasta Antiguo - Universidad", ruta.getSegments().get(0).getInstruction());
        // Step instructions must come without HTML tags.
        assertFalse(ruta.getSegments().get(0).getSubSegments().get(0).getInstruction().contains("<"));
        Segment viaje = ruta.getSegments().get(1);
        assertEquals("TRANSIT", viaje.getTravel_mode());
        DetalleTransito d = viaje.getDetalleTransito();
        assertEquals("BUS", d.getTipoVehiculo());
        assertEquals("5", d.getShort_name_Linea());
        assertEquals("Antiguo - Gros", d.getNombreLinea());
        assertEquals("Autobuses Urbanos", d.getAgencia());
        assertEquals("Antiguo - Universidad", d.getParadaSalidaNombre());
        assertEquals("Gros - Zurriola", d.getParadaLlegadaNombre());
        // The 08:00 trip leaves before one can walk to the stop: the 08:15 one, 21 minutes to the end.
        assertEquals("08:15", d.getTiempoSalida());
        assertEquals("08:36", d.getTiempoLlegada());
        // Leave the origin in time to walk to the stop; reach the destination after the ride.
        assertTrue(ruta.getDeparture_time().compareTo("08:15") < 0);
        assertTrue(ruta.getArrival_time().compareTo("08:36") >= 0);
        // Durations here are in seconds. The walking legs make the whole route longer than the 21
        // × 60 = 1260 s ride.
        assertTrue(ruta.getDurationValue() > 21 * 60);

        // RutasFragment keeps the routes in a Bundle.
        Parcel parcel = Parcel.obtain();
        ruta.writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        Route copia = Route.CREATOR.createFromParcel(parcel);
        assertEquals(ruta.getPoints(), copia.getPoints());
        // The nested transit detail must survive the round trip as well.
        assertEquals("08:36", copia.getSegments().get(1).getDetalleTransito().getTiempoLlegada());
    }

    @Test
    public void nadaUneLosDosPuntos() throws Exception {
        // Antiguo and Errenteria: no bus line joins them.
        Oyente o = pedir(servidor.getUrlDirecciones(), new LatLng(43.3095, -2.0080), new LatLng(43.3120, -1.8985));
        assertEquals("success", o.llamadas.get(1));
        // Finding no route still ends in onRoutingSuccess, with an empty list rather than a
        // failure.
        assertTrue(o.rutas.isEmpty());
    }

    @Test
    public void elServicioNoResponde() throws Exception {
        int puerto;
        // Binds a free port and closes it again, so nothing listens there when the request is
        // sent.
        try (ServerSocket libre = new ServerSocket(0)) {
            puerto = libre.getLocalPort();
        }
        Oyente o = pedir("http://127.0.0.1:" + puerto + ServicioDirecciones.RUTA,
                new LatLng(43.3095, -2.0080), new LatLng(43.3247, -1.9745));
        // No answer from the service has to end in onRoutingFailure.
        assertEquals("failure", o.llamadas.get(1));
    }
}
