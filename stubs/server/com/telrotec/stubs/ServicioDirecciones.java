/*
 * Stand-in for the directions web service that com.telrotec.directions.Routing asks for transit
 * routes (system property "directions.url"): it computes routes over the made-up network of
 * DatosRed and answers in that service's JSON shape.
 */
package com.telrotec.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET RUTA?origin=lat,lng&destination=lat,lng[&departure_time=epoch seconds][&transit_mode=bus|rail]
 * [&language=es|eu|fr|en][&alternatives=true|false]. A route walks from the origin to a stop within
 * {@link #CAMINAR_MAX} metres, rides one line of the transit mode asked for (all when absent) on the
 * first trip that leaves that stop after the departure time (now when absent) on the same day, and
 * walks from a later stop of that trip to the destination. One route per line, the shortest first;
 * ZERO_RESULTS when no line joins the two ends. Times are those of the network's zone, Europe/Madrid.
 */
public class ServicioDirecciones implements HttpHandler {

    public static final String RUTA = "/maps/api/directions/json";
    public static final ZoneId ZONA = ZoneId.of("Europe/Madrid");
    /** Longest walk at either end, in metres; walking speed 1.25 m/s. */
    static final double CAMINAR_MAX = 1000;
    private static final double VELOCIDAD = 1.25;

    /** Per language: vehicle bus, vehicle train, "%s towards %s", "walk to %s", sub-step "walk %s to %s", destination. */
    private static final Map<String, String[]> TEXTOS = Map.of(
            "es", new String[]{"Autobús", "Tren", "%s hacia %s", "Camina hasta %s", "Camina <b>%s</b> hasta <b>%s</b>", "el destino"},
            "eu", new String[]{"Autobusa", "Trena", "%s, norabidea: %s", "Joan oinez: %s", "Joan oinez <b>%s</b>: <b>%s</b>", "helmuga"},
            "fr", new String[]{"Bus", "Train", "%s en direction de %s", "Marcher jusqu'à %s", "Marcher <b>%s</b> jusqu'à <b>%s</b>", "la destination"},
            "en", new String[]{"Bus", "Train", "%s towards %s", "Walk to %s", "Walk <b>%s</b> to <b>%s</b>", "destination"});

    private final DatosRed datos;
    private final Gson gson = new Gson();

    public ServicioDirecciones(DatosRed datos) {
        this.datos = datos;
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = http.getRequestURI().getRawQuery();
        if (query != null) {
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> respuesta;
        try {
            respuesta = responder(p);
        } catch (RuntimeException e) {
            respuesta = fila("status", "INVALID_REQUEST", "routes", List.of(), "error_message", String.valueOf(e.getMessage()));
        }
        byte[] cuerpo = gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        http.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream os = http.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    /** One candidate: ride trip v from stop i to stop j of its direction. */
    private record Opcion(DatosRed.Viaje v, int i, int j, double caminar1, double caminar2) {
        int salida() { return v.getHora(i) * 60 - segundos(caminar1); }
        int llegada() { return v.getHora(j) * 60 + segundos(caminar2); }
        int duracion() { return llegada() - salida(); }
    }

    private Map<String, Object> responder(Map<String, String> p) {
        double[] origen = punto(p.get("origin"));
        double[] destino = punto(p.get("destination"));
        String[] texto = TEXTOS.getOrDefault(p.getOrDefault("language", "en"), TEXTOS.get("en"));
        String dep = p.get("departure_time");
        ZonedDateTime t = (dep == null || dep.isEmpty() || dep.equals("now") ? Instant.now()
                : Instant.ofEpochSecond(Long.parseLong(dep))).atZone(ZONA);
        int segundo = t.toLocalTime().toSecondOfDay();
        List<String> modos = Arrays.asList(p.getOrDefault("transit_mode", "bus|rail").split("\\|"));
        String tipoDia = datos.tipoDia(t.toLocalDate());

        List<Opcion> opciones = new ArrayList<>();
        for (DatosRed.Linea linea : datos.getLineas()) {
            boolean tren = linea.getTransporte().equals("tren");
            if (!(tren ? modos.contains("rail") || modos.contains("train") : modos.contains("bus"))) {
                continue;
            }
            Opcion mejor = null;
            for (DatosRed.Recorrido r : linea.getRecorridos()) {
                List<DatosRed.Parada> paradas = r.getParadas();
                for (int i = 0; i < paradas.size(); i++) {
                    double c1 = metros(origen, paradas.get(i));
                    if (c1 > CAMINAR_MAX) {
                        continue;
                    }
                    DatosRed.Viaje viaje = null;
                    for (DatosRed.Viaje v : datos.getViajes(r, tipoDia)) {
                        if (v.getHora(i) * 60 >= segundo + segundos(c1)) {
                            viaje = v;
                            break;
                        }
                    }
                    for (int j = i + 1; viaje != null && j < paradas.size(); j++) {
                        double c2 = metros(destino, paradas.get(j));
                        Opcion o = new Opcion(viaje, i, j, c1, c2);
                        if (c2 <= CAMINAR_MAX && (mejor == null || o.llegada() < mejor.llegada()
                                || o.llegada() == mejor.llegada() && o.duracion() < mejor.duracion())) {
                            mejor = o;
                        }
                    }
                }
            }
            if (mejor != null) {
                opciones.add(mejor);
            }
        }
        opciones.sort((a, b) -> a.duracion() - b.duracion());
        if (opciones.isEmpty()) {
            return fila("status", "ZERO_RESULTS", "routes", List.of());
        }
        // Only an explicit "false" cuts the list to one route, so with the parameter absent every
        // line's best route is sent; the real directions service returns a single route unless
        // alternatives=true is given.
        if ("false".equals(p.get("alternatives"))) {
            opciones = opciones.subList(0, 1);
        }
        long medianoche = t.toLocalDate().atStartOfDay(ZONA).toEpochSecond();
        List<Object> rutas = new ArrayList<>();
        for (Opcion o : opciones) {
            rutas.add(ruta(o, origen, destino, medianoche, texto));
        }
        // geocoded_waypoints is always an empty list in this stub, while the real service gives
        // one geocoded entry for each waypoint, here the origin and the destination.
        return fila("status", "OK", "routes", rutas, "geocoded_waypoints", List.of());
    }

    private Map<String, Object> ruta(Opcion o, double[] origen, double[] destino, long medianoche, String[] texto) {
        DatosRed.Recorrido r = o.v().getRecorrido();
        DatosRed.Linea linea = r.getLinea();
        DatosRed.Parada sube = r.getParadas().get(o.i());
        DatosRed.Parada baja = r.getParadas().get(o.j());
        List<double[]> viaje = r.getForma().subList(o.i() * 4, o.j() * 4 + 1);
        double enViaje = 0;
        for (int k = 1; k < viaje.size(); k++) {
            enViaje += metros(viaje.get(k - 1), viaje.get(k));
        }
        boolean tren = linea.getTransporte().equals("tren");
        Map<String, Object> transito = fila(
                "departure_stop", fila("name", sube.getNombre(), "location", lugar(sube.getLat(), sube.getLon())),
                "arrival_stop", fila("name", baja.getNombre(), "location", lugar(baja.getLat(), baja.getLon())),
                "departure_time", hora(medianoche + o.v().getHora(o.i()) * 60L),
                "arrival_time", hora(medianoche + o.v().getHora(o.j()) * 60L),
                "headsign", r.getDestino(),
                "num_stops", o.j() - o.i(),
                "line", fila("name", linea.getNombreLargo(), "short_name", linea.getNombreCorto(),
                        "vehicle", fila("type", tren ? "HEAVY_RAIL" : "BUS", "name", tren ? texto[1] : texto[0]),
                        "agencies", List.of(fila("name", linea.getAgencyName()))));
        List<Object> pasos = List.of(
                andando(origen, new double[]{sube.getLat(), sube.getLon()}, sube.getNombre(), texto),
                paso("TRANSIT", String.format(texto[2], tren ? texto[1] : texto[0], r.getDestino()), enViaje,
                        (o.v().getHora(o.j()) - o.v().getHora(o.i())) * 60, viaje, transito),
                andando(new double[]{baja.getLat(), baja.getLon()}, destino, texto[5], texto));
        List<double[]> todos = new ArrayList<>();
        todos.add(origen);
        todos.addAll(viaje);
        todos.add(destino);
        Map<String, Object> tramo = fila(
                "start_location", lugar(origen[0], origen[1]), "end_location", lugar(destino[0], destino[1]),
                "distance", distancia(o.caminar1() + enViaje + o.caminar2()),
                "duration", duracion(o.duracion()),
                "departure_time", hora(medianoche + o.salida()),
                "arrival_time", hora(medianoche + o.llegada()),
                "steps", pasos);
        return fila("summary", "", "legs", List.of(tramo), "overview_polyline", fila("points", codificar(todos)),
                "warnings", List.of());
    }

    /** A walking step with one sub-step. */
    private Map<String, Object> andando(double[] desde, double[] hasta, String nombre, String[] texto) {
        double m = metros(desde, hasta);
        List<double[]> linea = List.of(desde, hasta);
        Map<String, Object> sub = paso("WALKING", String.format(texto[4], distancia(m).get("text"), nombre),
                m, segundos(m), linea, null);
        Map<String, Object> paso = paso("WALKING", String.format(texto[3], nombre), m, segundos(m), linea, null);
        paso.put("steps", List.of(sub));
        return paso;
    }

    private static Map<String, Object> paso(String modo, String instrucciones, double metros, int segundos,
                                            List<double[]> linea, Map<String, Object> transito) {
        Map<String, Object> paso = fila("travel_mode", modo, "html_instructions", instrucciones,
                "distance", distancia(metros), "duration", duracion(segundos),
                "start_location", lugar(linea.get(0)[0], linea.get(0)[1]),
                "end_location", lugar(linea.get(linea.size() - 1)[0], linea.get(linea.size() - 1)[1]),
                "polyline", fila("points", codificar(linea)));
        if (transito != null) {
            paso.put("transit_details", transito);
        }
        return paso;
    }

    private static Map<String, Object> hora(long epoch) {
        ZonedDateTime t = Instant.ofEpochSecond(epoch).atZone(ZONA);
        return fila("text", String.format("%02d:%02d", t.getHour(), t.getMinute()), "time_zone", ZONA.getId(),
                "value", epoch);
    }

    private static Map<String, Object> distancia(double metros) {
        long m = Math.round(metros);
        return fila("text", m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0), "value", m);
    }

    /**
     * Duration texts here always use "min" and "h", and distance texts "m" and "km", in every
     * language, whereas the real service words them in the language asked for, for example "mins"
     * and "hour" in English.
     */
    private static Map<String, Object> duracion(int segundos) {
        int min = Math.max(1, (segundos + 59) / 60);
        return fila("text", min < 60 ? min + " min" : min / 60 + " h " + min % 60 + " min", "value", segundos);
    }

    private static Map<String, Object> lugar(double lat, double lng) {
        return fila("lat", lat, "lng", lng);
    }

    private static int segundos(double metros) {
        return (int) Math.ceil(metros / VELOCIDAD);
    }

    private static double[] punto(String s) {
        String[] x = s.split(",");
        return new double[]{Double.parseDouble(x[0].trim()), Double.parseDouble(x[1].trim())};
    }

    private static double metros(double[] a, DatosRed.Parada b) {
        return metros(a, new double[]{b.getLat(), b.getLon()});
    }

    /** Great-circle distance in metres. */
    static double metros(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Encoded polyline (5 decimal places per coordinate). */
    static String codificar(List<double[]> puntos) {
        StringBuilder sb = new StringBuilder();
        long lat = 0, lng = 0;
        for (double[] p : puntos) {
            long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
            for (long d : new long[]{la - lat, ln - lng}) {
                long v = d < 0 ? ~(d << 1) : d << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lat = la;
            lng = ln;
        }
        return sb.toString();
    }

    private static Map<String, Object> fila(Object... claveValor) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) {
            m.put((String) claveValor[i], claveValor[i + 1]);
        }
        return m;
    }
}
