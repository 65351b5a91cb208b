/*
 * Stand-in data for the network behind the app's web service (and the directions service): the
 * made-up network of San Sebastián read from the class path (mugi/*.csv in stubs/data).
 */
package com.telrotec.stubs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The network, read once from the class path with {@link #cargar()}; read-only afterwards.
 * <ul>
 * <li>{@link Parada}: a stop; {@code getStopRel()} is its id everywhere (also the "stop_id" of the
 *     online answers but a line's stops, whose "stop_id" is agency_id + "_" + stop_rel), with
 *     name, description, lat/lon (degrees) and type ("bus" or "tren").</li>
 * <li>{@link Linea}: a line of an agency ({@code getAgencyId()}, {@code getAgencyName()}), with
 *     {@code getRouteId()}, short/long names, {@code getTransporte()} ("bus"/"tren"),
 *     {@code isNocturno()} and its two {@link Recorrido}s (ida "0", vuelta "1").</li>
 * <li>{@link Recorrido}: one direction of a line: {@code getShape()} (its id, also the shape id),
 *     {@code getDestino()} (headsign), the ordered stops {@code getParadas()} with
 *     {@code getMinutos()} (minutes from the trip's departure at each stop),
 *     {@code getForma()} (the shape: list of {lat, lon}, through every stop) and the service of a
 *     day type {@code getServicio("laboral"|"sabado"|"festivo")} (first/last departure, frequency;
 *     null when it does not run that day).</li>
 * <li>{@link Viaje}: a trip, generated from the service: {@code getTripId()} (shape + "_" + L/S/F +
 *     "_" + HHmm, e.g. "1_5_0_L_0630"), {@code getRecorrido()}, {@code getSalida()} (minutes after
 *     midnight at the first stop) and {@code getHora(i)} (minutes after midnight at stop i).</li>
 * </ul>
 * Day types: {@link #tipoDia(LocalDate)} gives "festivo" on Sundays and holidays, "sabado" on
 * Saturdays, else "laboral". {@link #getViajes(LocalDate)} lists every trip of a date. Times are
 * minutes after midnight; {@link #hora(int)} writes them as "HH:mm:ss". No trip runs past midnight.
 */
public class DatosRed {

    public static final String[] TIPOS_DIA = {"laboral", "sabado", "festivo"};

    private final List<Parada> paradas = new ArrayList<>();
    private final Map<String, Parada> paradasPorRel = new LinkedHashMap<>();
    private final List<Linea> lineas = new ArrayList<>();
    private final Map<String, Recorrido> recorridos = new LinkedHashMap<>();
    private final List<String> festivos = new ArrayList<>();

    /** Reads the network from the class path (mugi/paradas.csv, lineas.csv, recorridos.csv, horarios.csv, festivos.csv). */
    public static DatosRed cargar() {
        DatosRed d = new DatosRed();
        for (String[] f : leer("paradas.csv")) {
            Parada p = new Parada(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5]);
            d.paradas.add(p);
            d.paradasPorRel.put(p.stopRel, p);
        }
        for (String[] f : leer("lineas.csv")) {
            d.lineas.add(new Linea(f[0], f[1], f[2], f[3], f[4], f[5], f[6], Boolean.parseBoolean(f[7])));
        }
        for (String[] f : leer("recorridos.csv")) {
            Linea l = d.getLinea(f[0], f[1]);
            Recorrido r = new Recorrido(l, f[2], f[3], f[4]);
            for (String pm : f[5].trim().split("\\s+")) {
                String[] x = pm.split(":");
                r.paradas.add(d.paradasPorRel.get(x[0]));
                r.minutos.add(Integer.parseInt(x[1]));
            }
            l.recorridos.add(r);
            d.recorridos.put(r.shape, r);
        }
        for (String[] f : leer("horarios.csv")) {
            Recorrido r = d.recorridos.get(f[0] + "_" + f[1] + "_" + f[2]);
            r.servicios.put(f[3], new Servicio(minutos(f[4]), minutos(f[5]), Integer.parseInt(f[6])));
        }
        for (String[] f : leer("festivos.csv")) {
            d.festivos.add(f[0]);
        }
        return d;
    }

    /** Rows of the class-path file mugi/NAME split at ';', skipping blank lines and '#' comments. */
    public static List<String[]> leer(String nombre) {
        List<String[]> filas = new ArrayList<>();
        InputStream in = DatosRed.class.getClassLoader().getResourceAsStream("mugi/" + nombre);
        if (in == null) {
            throw new IllegalStateException("No está en el class path: mugi/" + nombre);
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String linea;
            while ((linea = br.readLine()) != null) {
                if (!linea.isBlank() && !linea.startsWith("#")) {
                    filas.add(linea.split(";", -1));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return filas;
    }

    public List<Parada> getParadas() {
        return Collections.unmodifiableList(paradas);
    }

    /** The stop with this stop_rel, or null. */
    public Parada getParada(String stopRel) {
        return paradasPorRel.get(stopRel);
    }

    public List<Linea> getLineas() {
        return Collections.unmodifiableList(lineas);
    }

    /** The line with this agency and route id, or null. */
    public Linea getLinea(String agencyId, String routeId) {
        for (Linea l : lineas) {
            if (l.agencyId.equals(agencyId) && l.routeId.equals(routeId)) {
                return l;
            }
        }
        return null;
    }

    /** Every direction of every line. */
    public List<Recorrido> getRecorridos() {
        return new ArrayList<>(recorridos.values());
    }

    /** The direction with this shape id, or null. */
    public Recorrido getRecorrido(String shape) {
        return recorridos.get(shape);
    }

    /** "festivo" on Sundays and holidays, "sabado" on Saturdays, otherwise "laboral". */
    public String tipoDia(LocalDate fecha) {
        if (fecha.getDayOfWeek() == DayOfWeek.SUNDAY
                || festivos.contains(String.format("%02d-%02d", fecha.getMonthValue(), fecha.getDayOfMonth()))) {
            return "festivo";
        }
        return fecha.getDayOfWeek() == DayOfWeek.SATURDAY ? "sabado" : "laboral";
    }

    /** The trips of one direction on one day type, in departure order (empty if it does not run). */
    public List<Viaje> getViajes(Recorrido r, String tipoDia) {
        List<Viaje> viajes = new ArrayList<>();
        Servicio s = r.servicios.get(tipoDia);
        if (s != null) {
            for (int m = s.primera; m <= s.ultima; m += s.frecuencia) {
                viajes.add(new Viaje(r, tipoDia, m));
            }
        }
        return viajes;
    }

    /** Every trip running on this date. */
    public List<Viaje> getViajes(LocalDate fecha) {
        List<Viaje> viajes = new ArrayList<>();
        for (Recorrido r : recorridos.values()) {
            viajes.addAll(getViajes(r, tipoDia(fecha)));
        }
        return viajes;
    }

    /** The trip with this id (see {@link Viaje#getTripId()}), or null when it does not exist. */
    public Viaje getViaje(String tripId) {
        int i = tripId == null ? -1 : tripId.lastIndexOf('_', tripId.lastIndexOf('_') - 1);
        if (i < 0) {
            return null;
        }
        Recorrido r = recorridos.get(tripId.substring(0, i));
        if (r == null) {
            return null;
        }
        for (String tipo : TIPOS_DIA) {
            for (Viaje v : getViajes(r, tipo)) {
                if (v.getTripId().equals(tripId)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** "HH:mm" to minutes after midnight. */
    public static int minutos(String hora) {
        return Integer.parseInt(hora.substring(0, 2)) * 60 + Integer.parseInt(hora.substring(3, 5));
    }

    /** Minutes after midnight to "HH:mm:ss". */
    public static String hora(int minutos) {
        return String.format("%02d:%02d:00", minutos / 60, minutos % 60);
    }

    /** A stop. */
    public static class Parada {
        private final String stopRel, nombre, descripcion, tipo;
        private final double lat, lon;

        Parada(String stopRel, String nombre, String descripcion, double lat, double lon, String tipo) {
            this.stopRel = stopRel;
            this.nombre = nombre;
            this.descripcion = descripcion;
            this.lat = lat;
            this.lon = lon;
            this.tipo = tipo;
        }

        public String getStopRel() { return stopRel; }
        public String getNombre() { return nombre; }
        public String getDescripcion() { return descripcion; }
        public double getLat() { return lat; }
        public double getLon() { return lon; }
        /** "bus" or "tren". */
        public String getTipo() { return tipo; }
    }

    /** A line of one agency, with its directions. */
    public static class Linea {
        private final String agencyId, agencyName, routeId, nombreCorto, nombreLargo, cartel, transporte;
        private final boolean nocturno;
        private final List<Recorrido> recorridos = new ArrayList<>();

        Linea(String agencyId, String agencyName, String routeId, String nombreCorto, String nombreLargo,
              String cartel, String transporte, boolean nocturno) {
            this.agencyId = agencyId;
            this.agencyName = agencyName;
            this.routeId = routeId;
            this.nombreCorto = nombreCorto;
            this.nombreLargo = nombreLargo;
            this.cartel = cartel;
            this.transporte = transporte;
            this.nocturno = nocturno;
        }

        public String getAgencyId() { return agencyId; }
        public String getAgencyName() { return agencyName; }
        public String getRouteId() { return routeId; }
        public String getNombreCorto() { return nombreCorto; }
        public String getNombreLargo() { return nombreLargo; }
        public String getCartel() { return cartel; }
        /** "bus" or "tren". */
        public String getTransporte() { return transporte; }
        public boolean isNocturno() { return nocturno; }
        public List<Recorrido> getRecorridos() { return Collections.unmodifiableList(recorridos); }
    }

    /** One direction of a line: ordered stops, minutes from departure, shape and service. */
    public static class Recorrido {
        private final Linea linea;
        private final String ida, shape, destino;
        private final List<Parada> paradas = new ArrayList<>();
        private final List<Integer> minutos = new ArrayList<>();
        private final Map<String, Servicio> servicios = new LinkedHashMap<>();

        Recorrido(Linea linea, String ida, String shape, String destino) {
            this.linea = linea;
            this.ida = ida;
            this.shape = shape;
            this.destino = destino;
        }

        public Linea getLinea() { return linea; }
        /** "0" outward, "1" return. */
        public String getIda() { return ida; }
        public String getShape() { return shape; }
        public String getDestino() { return destino; }
        public List<Parada> getParadas() { return Collections.unmodifiableList(paradas); }
        public List<Integer> getMinutos() { return Collections.unmodifiableList(minutos); }
        /** Position of the stop in this direction, or -1. */
        public int indice(String stopRel) {
            for (int i = 0; i < paradas.size(); i++) {
                if (paradas.get(i).stopRel.equals(stopRel)) {
                    return i;
                }
            }
            return -1;
        }
        /** Service of "laboral", "sabado" or "festivo", or null. */
        public Servicio getServicio(String tipoDia) { return servicios.get(tipoDia); }

        /** The shape: {lat, lon} points through every stop, with three points between each pair. */
        public List<double[]> getForma() {
            List<double[]> forma = new ArrayList<>();
            for (int i = 0; i < paradas.size(); i++) {
                Parada p = paradas.get(i);
                forma.add(new double[]{p.lat, p.lon});
                if (i + 1 < paradas.size()) {
                    Parada q = paradas.get(i + 1);
                    for (int k = 1; k <= 3; k++) {
                        forma.add(new double[]{p.lat + (q.lat - p.lat) * k / 4, p.lon + (q.lon - p.lon) * k / 4});
                    }
                }
            }
            return forma;
        }
    }

    /** First and last departure (minutes after midnight) and frequency (minutes). */
    public static class Servicio {
        private final int primera, ultima, frecuencia;

        Servicio(int primera, int ultima, int frecuencia) {
            this.primera = primera;
            this.ultima = ultima;
            this.frecuencia = frecuencia;
        }

        public int getPrimera() { return primera; }
        public int getUltima() { return ultima; }
        public int getFrecuencia() { return frecuencia; }
    }

    /** One trip of a direction on a day type. */
    public static class Viaje {
        private final Recorrido recorrido;
        private final String tipoDia;
        private final int salida;

        Viaje(Recorrido recorrido, String tipoDia, int salida) {
            this.recorrido = recorrido;
            this.tipoDia = tipoDia;
            this.salida = salida;
        }

        public String getTripId() {
            return recorrido.shape + "_" + Character.toUpperCase(tipoDia.charAt(0)) + "_"
                    + String.format("%02d%02d", salida / 60, salida % 60);
        }
        public Recorrido getRecorrido() { return recorrido; }
        public String getTipoDia() { return tipoDia; }
        public int getSalida() { return salida; }
        /** Minutes after midnight at the i-th stop of the direction. */
        public int getHora(int i) { return salida + recorrido.minutos.get(i); }
    }
}
