/*
 * Stand-in for the app's web service (MugiApi, base URL Constants.API, system property "mugi.api"):
 * an HTTP server on 127.0.0.1 that answers every call the app makes from the made-up data set in
 * stubs/data/mugi (read through DatosRed), computing each answer from the data and the request.
 */
package com.telrotec.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers GET BASE/METHOD?params at {@link #getUrlApi()} (BASE = /ws/service.php/) with JSON in
 * the shapes of the app's models. Every request is recorded ({@link #getRecibidos(String)});
 * {@link #vaciar(String)} makes a table answer an empty list, {@link #fallar(String)} a method answer
 * 404, {@link #cambiarVersion(String, String)}
 * changes a table's version date, {@link #fijarHora(LocalDateTime)} fixes the clock that the
 * live-time answers use.
 */
public class ServidorMugi {

    private static final String TAG = ServidorMugi.class.getSimpleName();
    public static final String BASE = "/ws/service.php/";

    private final DatosRed datos = DatosRed.cargar();
    private final Gson gson = new Gson();
    private final Map<String, String> versiones = new LinkedHashMap<>();
    private final Set<String> vacias = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> fallidas = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, List<Map<String, String>>> recibidos = new LinkedHashMap<>();
    private volatile LocalDateTime horaFija;
    private volatile boolean caido;
    private static ServidorMugi compartido;
    private HttpServer servidor;
    private ExecutorService hilos;

    /** Starts a server on 127.0.0.1 at this port (0: any free port) and returns it. */
    public static ServidorMugi iniciar(int puerto) {
        ServidorMugi s = new ServidorMugi();
        for (String[] f : DatosRed.leer("versiones.csv")) {
            s.versiones.put(f[0], f[1]);
        }
        try {
            s.servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.servidor.createContext(BASE, s::atender);
        s.servidor.createContext(ServicioDirecciones.RUTA, new ServicioDirecciones(s.datos));
        s.hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        });
        s.servidor.setExecutor(s.hilos);
        s.servidor.start();
        return s;
    }

    /** The one server that the tests of a JVM share, started on first use. */
    public static synchronized ServidorMugi compartido() {
        if (compartido == null) {
            compartido = iniciar(0);
        }
        return compartido;
    }

    /** Back to the data set as shipped: all tables full, the shipped versions, nothing received, the real clock, answering, no errors. */
    public void restablecer() {
        vacias.clear();
        fallidas.clear();
        synchronized (recibidos) {
            recibidos.clear();
        }
        synchronized (versiones) {
            for (String[] f : DatosRed.leer("versiones.csv")) {
                versiones.put(f[0], f[1]);
            }
        }
        horaFija = null;
        caido = false;
    }

    /** While down, the server drops every connection without answering. */
    public void setCaido(boolean caido) {
        this.caido = caido;
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    /** The value for the "mugi.api" system property: "http://127.0.0.1:PORT/ws/service.php/". */
    public String getUrlApi() {
        return "http://127.0.0.1:" + getPuerto() + BASE;
    }

    /** The network data the answers come from. */
    public DatosRed getDatos() {
        return datos;
    }

    /** The value for the "directions.url" system property: "http://127.0.0.1:PORT/maps/api/directions/json". */
    public String getUrlDirecciones() {
        return "http://127.0.0.1:" + getPuerto() + ServicioDirecciones.RUTA;
    }

    public void parar() {
        servidor.stop(0);
        hilos.shutdownNow();
    }

    /**
     * Query parameters of every request to METHOD (e.g. "sendMensaje"), oldest first; for
     * sendMensaje, sendInfo and insertAlertas the entry also holds "aceptado" ("true"/"false").
     */
    public List<Map<String, String>> getRecibidos(String metodo) {
        synchronized (recibidos) {
            return new ArrayList<>(recibidos.getOrDefault(metodo, Collections.<Map<String, String>>emptyList()));
        }
    }

    /**
     * Makes a table answer an empty list: "lineas", "paradas", "rutas", "horarios", "paradalinea",
     * "versiones", or any list method's name (e.g. "getActualidad").
     */
    public void vaciar(String tabla) {
        vacias.add(tabla);
    }

    /** Makes a method (e.g. "getRecorridosLinea") answer 404 with no body. */
    public void fallar(String metodo) {
        fallidas.add(metodo);
    }

    /** Sets the version date of "lineas", "paradas", "rutas", "horarios" or "paradalinea". */
    public void cambiarVersion(String tabla, String fecha) {
        synchronized (versiones) {
            versiones.put(tabla, fecha);
        }
    }

    /** Fixes the clock of the live-time answers; null goes back to the real clock. */
    public void fijarHora(LocalDateTime ahora) {
        horaFija = ahora;
    }

    private LocalDateTime ahora() {
        return horaFija != null ? horaFija : LocalDateTime.now();
    }

    private void atender(HttpExchange http) throws IOException {
        if (caido) {
            throw new IOException("caído");
        }
        String metodo = http.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> p = new LinkedHashMap<>();
        String query = http.getRequestURI().getRawQuery();
        if (query != null) {
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                String clave = i < 0 ? par : par.substring(0, i);
                p.put(URLDecoder.decode(clave, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (recibidos) {
            recibidos.computeIfAbsent(metodo, k -> new ArrayList<>()).add(p);
        }
        int codigo = 200;
        byte[] cuerpo = new byte[0];
        try {
            Object respuesta = responder(metodo, p);
            if (respuesta == null) {
                codigo = 404;
            } else {
                cuerpo = gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            codigo = 500;
        }
        http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        http.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream os = http.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    private Object responder(String metodo, Map<String, String> p) {
        String tabla = TABLAS.getOrDefault(metodo, metodo);
        if (fallidas.contains(metodo)) {
            return null;
        }
        if (vacias.contains(tabla) || vacias.contains(metodo)) {
            return new ArrayList<>();
        }
        switch (metodo) {
            case "getVersiones": return versiones();
            case "getLineas": return lineas();
            case "getTodasParadas": return paradas();
            case "getTodasRutas": return rutas();
            case "getHorariosLineas": return horariosLineas();
            case "getHorariosParadaLinea": return horariosParadaLinea();
            case "getLineasParadas": return lineasParada(p.get("parada"));
            case "getRecorridosLinea": return recorridosLinea(p.get("route_id"), p.get("agency_id"));
            case "getParadasLineaRecorrido": return paradasRecorrido(p.get("agency_id"), p.get("route"), p.get("shape"));
            case "getPoliLinea": return poliLinea(p.get("trip"));
            case "getParadasTrip": return paradasTrip(p.get("trip"));
            case "getActualidad": return actualidad(p.get("lang"));
            case "sendMensaje": return aceptar(p, esEmail(p.get("email")) && lleno(p.get("comentarios")));
            case "sendInfo": return aceptar(p, esEmail(p.get("email")) && lleno(p.get("nombre")) && lleno(p.get("mensaje")));
            case "insertAlertas": return String.valueOf(aceptar(p, alertaValida(p)));
            case "getComprobarUsuario": return usuarioConocido(p.get("numTarjeta"), p.get("dni"));
            default: return null;
        }
    }

    /** Table names of the five download methods and of the version method. */
    private static final Map<String, String> TABLAS = Map.of("getLineas", "lineas", "getTodasParadas", "paradas",
            "getTodasRutas", "rutas", "getHorariosLineas", "horarios", "getHorariosParadaLinea", "paradalinea",
            "getVersiones", "versiones");

    private List<Map<String, Object>> versiones() {
        Map<String, Object> v = new LinkedHashMap<>();
        synchronized (versiones) {
            for (Map.Entry<String, String> e : versiones.entrySet()) {
                v.put("fecha_tabla_" + e.getKey(), e.getValue());
            }
        }
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(v);
        return l;
    }

    private List<Map<String, Object>> lineas() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (DatosRed.Linea linea : datos.getLineas()) {
            l.add(fila("route_id", linea.getRouteId(), "route_short_name", linea.getNombreCorto(),
                    "route_long_name", linea.getNombreLargo(), "nocturno", String.valueOf(linea.isNocturno()),
                    "agency_id", linea.getAgencyId(), "agency_name", linea.getAgencyName(), "nombre_cartel", linea.getCartel(),
                    "transporte", linea.getTransporte()));
        }
        return l;
    }

    private List<Map<String, Object>> paradas() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (DatosRed.Parada p : datos.getParadas()) {
            l.add(fila("stop_rel", p.getStopRel(), "stop_name", p.getNombre(), "stop_desc", p.getDescripcion(),
                    "stop_lat", grados(p.getLat()), "stop_lon", grados(p.getLon()), "tipotransporte", p.getTipo()));
        }
        return l;
    }

    private List<Map<String, Object>> rutas() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (DatosRed.Recorrido r : datos.getRecorridos()) {
            for (int i = 0; i < r.getParadas().size(); i++) {
                String rel = r.getParadas().get(i).getStopRel();
                l.add(fila("route_id", r.getLinea().getRouteId(), "stop_sequence", String.valueOf(i + 1),
                        "stop_id", rel, "transporte", r.getLinea().getTransporte(), "stop_rel", rel,
                        "agency_id", r.getLinea().getAgencyId(), "ida", r.getIda()));
            }
        }
        return l;
    }

    /** First departure ("-" when none), frequency ("-" when none) and first stop ("" when none) per day type. */
    private List<Map<String, Object>> horariosLineas() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (DatosRed.Recorrido r : datos.getRecorridos()) {
            Map<String, Object> f = fila("route_id", r.getLinea().getRouteId(), "agency_id", r.getLinea().getAgencyId(),
                    "ida", r.getIda());
            for (String tipo : DatosRed.TIPOS_DIA) {
                DatosRed.Servicio s = r.getServicio(tipo);
                f.put("primero_" + tipo, s == null ? "-" : DatosRed.hora(s.getPrimera()));
                f.put("frecuencia_" + tipo, s == null ? "-" : String.valueOf(s.getFrecuencia()));
                f.put("stop_rel_" + tipo, s == null ? "" : r.getParadas().get(0).getStopRel());
            }
            l.add(f);
        }
        return l;
    }

    /** Per line and stop, the departures of each day type in both directions, "|"-joined and sorted. */
    private List<Map<String, Object>> horariosParadaLinea() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (DatosRed.Linea linea : datos.getLineas()) {
            Map<String, Map<String, TreeSet<String>>> porParada = new LinkedHashMap<>();
            for (DatosRed.Recorrido r : linea.getRecorridos()) {
                for (int i = 0; i < r.getParadas().size() - 1; i++) {
                    Map<String, TreeSet<String>> horas = porParada.computeIfAbsent(r.getParadas().get(i).getStopRel(),
                            k -> new LinkedHashMap<>());
                    for (String tipo : DatosRed.TIPOS_DIA) {
                        TreeSet<String> h = horas.computeIfAbsent(tipo, k -> new TreeSet<>());
                        for (DatosRed.Viaje v : datos.getViajes(r, tipo)) {
                            h.add(DatosRed.hora(v.getHora(i)));
                        }
                    }
                }
            }
            for (Map.Entry<String, Map<String, TreeSet<String>>> e : porParada.entrySet()) {
                l.add(fila("route_id", linea.getRouteId(), "stop_id", e.getKey(), "stop_rel", e.getKey(),
                        "agency_id", linea.getAgencyId(), "laborales", String.join("|", e.getValue().get("laboral")),
                        "sabados", String.join("|", e.getValue().get("sabado")),
                        "festivos", String.join("|", e.getValue().get("festivo"))));
            }
        }
        return l;
    }

    /** Next two passes of today's trips of this direction at stop i, at or after now. */
    private List<DatosRed.Viaje> siguientes(DatosRed.Recorrido r, int i) {
        LocalDateTime ahora = ahora();
        int minuto = ahora.getHour() * 60 + ahora.getMinute();
        List<DatosRed.Viaje> l = new ArrayList<>();
        for (DatosRed.Viaje v : datos.getViajes(r, datos.tipoDia(ahora.toLocalDate()))) {
            if (v.getHora(i) >= minuto && l.size() < 2) {
                l.add(v);
            }
        }
        return l;
    }

    /** A trip already under way reports its time as real; one not yet started, only as scheduled. */
    private String tiempoReal(DatosRed.Viaje v, int i) {
        LocalDateTime ahora = ahora();
        return v.getSalida() <= ahora.getHour() * 60 + ahora.getMinute() ? DatosRed.hora(v.getHora(i)) : "";
    }

    /** One pass of a trip at the i-th stop of its direction. */
    private record Paso(DatosRed.Viaje viaje, int i) {
        int hora() {
            return viaje.getHora(i);
        }
    }

    /** Lines leaving from this stop (by stop_rel), with their next two passes over both directions. */
    private List<Map<String, Object>> lineasParada(String stopRel) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (DatosRed.Linea linea : datos.getLineas()) {
            List<Paso> pasos = new ArrayList<>();
            boolean pasa = false;
            for (DatosRed.Recorrido r : linea.getRecorridos()) {
                int i = r.indice(stopRel);
                if (i >= 0 && i < r.getParadas().size() - 1) {
                    pasa = true;
                    for (DatosRed.Viaje v : siguientes(r, i)) {
                        pasos.add(new Paso(v, i));
                    }
                }
            }
            if (!pasa) {
                continue;
            }
            pasos.sort((a, b) -> a.hora() - b.hora());
            Map<String, Object> f = fila("linea_id", linea.getRouteId(), "linea_short_name", linea.getNombreCorto(),
                    "linea_long_name", linea.getNombreLargo(), "transporte", linea.getTransporte(),
                    "agency_id", linea.getAgencyId());
            for (int k = 0; k < 2; k++) {
                Paso paso = k < pasos.size() ? pasos.get(k) : null;
                f.put("tiempo_estimado_" + (k + 1), paso == null ? "" : DatosRed.hora(paso.hora()));
                f.put("tiempo_real_" + (k + 1), paso == null ? "" : tiempoReal(paso.viaje(), paso.i()));
            }
            l.add(f);
        }
        return l;
    }

    /** The line's directions that run today, as destination and shape. */
    private List<Map<String, Object>> recorridosLinea(String routeId, String agencyId) {
        List<Map<String, Object>> l = new ArrayList<>();
        DatosRed.Linea linea = datos.getLinea(agencyId, routeId);
        if (linea != null) {
            String tipo = datos.tipoDia(ahora().toLocalDate());
            for (DatosRed.Recorrido r : linea.getRecorridos()) {
                if (r.getServicio(tipo) != null) {
                    l.add(fila("recorrido", r.getDestino(), "shape", r.getShape()));
                }
            }
        }
        return l;
    }

    /** The stops of one direction of the line, each with its next two trips. */
    private List<Map<String, Object>> paradasRecorrido(String agencyId, String routeId, String shape) {
        List<Map<String, Object>> l = new ArrayList<>();
        DatosRed.Recorrido r = datos.getRecorrido(shape);
        if (r == null || !r.getLinea().getAgencyId().equals(agencyId) || !r.getLinea().getRouteId().equals(routeId)) {
            return l;
        }
        for (int i = 0; i < r.getParadas().size(); i++) {
            DatosRed.Parada p = r.getParadas().get(i);
            List<DatosRed.Viaje> sig = siguientes(r, i);
            Map<String, Object> f = fila("stop_id", r.getLinea().getAgencyId() + "_" + p.getStopRel(), "stop_rel", p.getStopRel(), "stop_name", p.getNombre(),
                    "stop_desc", p.getDescripcion(), "stop_lat", grados(p.getLat()), "stop_lon", grados(p.getLon()),
                    "direction_id", r.getIda());
            for (int k = 0; k < 2; k++) {
                DatosRed.Viaje v = k < sig.size() ? sig.get(k) : null;
                f.put("trip_id_" + (k + 1), v == null ? "" : v.getTripId());
                f.put("arrival_time_" + (k + 1), v == null ? "" : DatosRed.hora(v.getHora(i)));
                f.put("tiempo_real_" + (k + 1), v == null ? "" : tiempoReal(v, i));
            }
            l.add(f);
        }
        return l;
    }

    private List<Map<String, Object>> poliLinea(String trip) {
        List<Map<String, Object>> l = new ArrayList<>();
        DatosRed.Viaje v = datos.getViaje(trip);
        if (v != null) {
            for (double[] punto : v.getRecorrido().getForma()) {
                l.add(fila("shape_pt_lat", grados(punto[0]), "shape_pt_lon", grados(punto[1])));
            }
        }
        return l;
    }

    private List<Map<String, Object>> paradasTrip(String trip) {
        List<Map<String, Object>> l = new ArrayList<>();
        DatosRed.Viaje v = datos.getViaje(trip);
        if (v != null) {
            for (DatosRed.Parada p : v.getRecorrido().getParadas()) {
                l.add(fila("parada_name", p.getNombre(), "parada_desc", p.getDescripcion(),
                        "parada_lat", grados(p.getLat()), "parada_lon", grados(p.getLon()), "stop_id", p.getStopRel()));
            }
        }
        return l;
    }

    /** Club items in the language asked for ("es" when there are none in it); one without a place has no coordinates. */
    private List<Map<String, Object>> actualidad(String lang) {
        List<Map<String, Object>> l = new ArrayList<>();
        List<String[]> filas = DatosRed.leer("mugiklub.csv");
        boolean hay = false;
        for (String[] f : filas) {
            hay |= f[1].equals(lang);
        }
        for (String[] f : filas) {
            if (f[1].equals(hay ? lang : "es")) {
                l.add(fila("id", f[0], "catname", f[4], "title", f[5], "catid", f[3], "introtext", f[6],
                        "fulltext", f[6], "url", f[7], "categoria_principal", f[2], "latitud", f[8].isEmpty() ? null : f[8],
                        "longitud", f[9].isEmpty() ? null : f[9], "imagen", ""));
            }
        }
        return l;
    }

    /** An alert is accepted for a known line of the agency that leaves from the stop, at a valid time. */
    private boolean alertaValida(Map<String, String> p) {
        DatosRed.Linea linea = datos.getLinea(p.get("agency_id"), p.get("lineas"));
        boolean pasa = false;
        if (linea != null) {
            for (DatosRed.Recorrido r : linea.getRecorridos()) {
                pasa |= r.indice(String.valueOf(p.get("parada"))) >= 0;
            }
        }
        return pasa && p.getOrDefault("hora", "").matches("([01]?\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?")
                && lleno(p.get("user_token")) && lleno(p.get("id_externo"));
    }

    private boolean usuarioConocido(String tarjeta, String dni) {
        for (String[] f : DatosRed.leer("tarjetas.csv")) {
            if (f[0].equals(tarjeta == null ? null : tarjeta.trim()) && f[1].equalsIgnoreCase(dni == null ? "" : dni.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean aceptar(Map<String, String> p, boolean aceptado) {
        p.put("aceptado", String.valueOf(aceptado));
        return aceptado;
    }

    private static boolean esEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean lleno(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static String grados(double g) {
        return String.format(Locale.ROOT, "%.6f", g);
    }

    private static Map<String, Object> fila(Object... claveValor) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) {
            m.put((String) claveValor[i], claveValor[i + 1]);
        }
        return m;
    }

    /** Starts the server by itself on the port given (8080 by default) and prints its URL. */
    public static void main(String[] args) {
        ServidorMugi s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(TAG + " en " + s.getUrlApi() + "  (-Dmugi.api=" + s.getUrlApi() + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.parar();
        }
    }
}
