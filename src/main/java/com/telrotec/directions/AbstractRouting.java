/*
 * Fetches transit routes from a directions web service and turns its JSON answer into Route,
 * Segment and DetalleTransito objects. A subclass supplies the request URL through construirUrl;
 * execute calls it on the calling thread, then downloads and parses on a new thread and posts the
 * outcome to the listener through a main-looper Handler. Parsing walks each route, its first leg,
 * that leg's steps and any nested steps, and decodes the route's overview polyline into points. A
 * network error, bad JSON or an unexpected status becomes onRoutingFailure; otherwise
 * onRoutingSuccess gets the list and the index of the route with the smallest duration value.
 */
package com.telrotec.directions;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions web service for routes on a background thread and hands the result to the
 * listener on the main thread.
 */
public abstract class AbstractRouting {

    private static final String TAG = AbstractRouting.class.getSimpleName();

    /**
     * Each constant's valor is the text that Routing sends as the mode query parameter.
     */
    public enum TravelMode {
        TRANSIT("transit");

        protected final String valor;

        TravelMode(String valor) {
            this.valor = valor;
        }
    }

    /**
     * valor is sent as transit_mode; BUS_TRAIN sends both modes in one value, separated by a pipe.
     */
    public enum TransitMode {
        BUS("bus"), TRAIN("rail"), BUS_TRAIN("bus|rail");

        protected final String valor;

        TransitMode(String valor) {
            this.valor = valor;
        }
    }

    public enum TransitRoutePreference {
        CAMINAR_MENOS("less_walking"), MENOS_TRASBORDOS("fewer_transfers");

        protected final String valor;

        TransitRoutePreference(String valor) {
            this.valor = valor;
        }
    }

    /**
     * Read again on the main thread when the result is posted, so if it is null then, the result
     * is dropped.
     */
    protected RoutingListener listener;

    /**
     * Must return the full request URL; it runs on the thread that calls execute, before the
     * worker thread starts.
     */
    protected abstract String construirUrl();

    /**
     * onRoutingStart runs before this returns; the answer comes later on the main thread.
     */
    public void execute() {
        if (listener != null) {
            listener.onRoutingStart();
        }
        final String url = construirUrl();
        // Bound to the main looper, so the callbacks run on the main thread whichever thread
        // called execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Route> rutas;
                try {
                    rutas = leerRutas(new JSONObject(descargar(url)));
                } catch (IOException | JSONException e) {
                    Log.i(TAG, "error de rutas: " + e.getMessage());
                    // Network and JSON errors both end as null, which the posted runnable turns
                    // into onRoutingFailure.
                    rutas = null;
                }
                final ArrayList<Route> resultado = rutas;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (resultado == null) {
                            listener.onRoutingFailure();
                        } else {
                            // A ZERO_RESULTS answer arrives here as an empty list, and masCorta
                            // then gives index 0.
                            listener.onRoutingSuccess(resultado, masCorta(resultado));
                        }
                    }
                });
            }
        }).start();
    }

    private static String descargar(String url) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 15 s to connect, 30 s to read.
        conexion.setConnectTimeout(15000);
        conexion.setReadTimeout(30000);
        try {
            // Any status other than 200 becomes an IOException carrying the code, so execute
            // reports a failure.
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conexion.getResponseCode());
            }
            InputStream in = conexion.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads the whole body in 4096-byte chunks before decoding it as UTF-8.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs even when the status check throws.
            conexion.disconnect();
        }
    }

    /**
     * Returns null when the status is neither OK nor ZERO_RESULTS.
     */
    private static ArrayList<Route> leerRutas(JSONObject json) throws JSONException {
        // getString throws JSONException when status is absent, which also ends as a failure.
        String status = json.getString("status");
        ArrayList<Route> rutas = new ArrayList<>();
        if ("ZERO_RESULTS".equals(status)) {
            return rutas;
        }
        if (!"OK".equals(status)) {
            Log.i(TAG, "status: " + status);
            return null;
        }
        JSONArray routes = json.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            // Only the first leg of each route is read; the duration, times and steps all come
            // from it.
            JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
            Route ruta = new Route();
            ruta.durationText = leg.getJSONObject("duration").getString("text");
            ruta.durationValue = leg.getJSONObject("duration").getInt("value");
            // Departure and arrival times are kept only when the leg carries them; otherwise they
            // stay null.
            ruta.departure_time = leg.has("departure_time") ? leg.getJSONObject("departure_time").getString("text") : null;
            ruta.arrival_time = leg.has("arrival_time") ? leg.getJSONObject("arrival_time").getString("text") : null;
            ruta.points = decodificar(route.getJSONObject("overview_polyline").getString("points"));
            JSONArray steps = leg.getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                ruta.segments.add(leerSegmento(steps.getJSONObject(j)));
            }
            rutas.add(ruta);
        }
        return rutas;
    }

    /**
     * Calls itself for each nested step, so the Segment tree has the same shape as the JSON steps.
     */
    private static Segment leerSegmento(JSONObject step) throws JSONException {
        Segment segmento = new Segment();
        segmento.travel_mode = step.getString("travel_mode");
        segmento.instruction = sinEtiquetas(step.optString("html_instructions"));
        segmento.distanceText = step.getJSONObject("distance").getString("text");
        segmento.durationText = step.getJSONObject("duration").getString("text");
        JSONArray subSteps = step.optJSONArray("steps");
        if (subSteps != null) {
            for (int i = 0; i < subSteps.length(); i++) {
                segmento.subSegments.add(leerSegmento(subSteps.getJSONObject(i)));
            }
        }
        // Only steps with transit_details get a DetalleTransito; for the rest it stays null, which
        // Segment's parcel flag records.
        JSONObject transit = step.optJSONObject("transit_details");
        if (transit != null) {
            DetalleTransito detalle = new DetalleTransito();
            JSONObject line = transit.getJSONObject("line");
            detalle.tipoVehiculo = line.getJSONObject("vehicle").getString("type");
            detalle.nombreLinea = line.optString("name");
            detalle.short_name_Linea = line.optString("short_name");
            JSONArray agencias = line.optJSONArray("agencies");
            // Only the first agency's name is kept; an absent or empty agencies array gives an
            // empty string.
            detalle.agencia = agencias != null && agencias.length() > 0 ? agencias.getJSONObject(0).optString("name") : "";
            detalle.paradaSalidaNombre = transit.getJSONObject("departure_stop").optString("name");
            detalle.paradaLlegadaNombre = transit.getJSONObject("arrival_stop").optString("name");
            detalle.tiempoSalida = transit.getJSONObject("departure_time").optString("text");
            detalle.tiempoLlegada = transit.getJSONObject("arrival_time").optString("text");
            segmento.detalleTransito = detalle;
        }
        return segmento;
    }

    @SuppressWarnings("deprecation")
    private static String sinEtiquetas(String html) {
        // Html.fromHtml drops the tags and decodes entities, and runs of whitespace then collapse
        // to one space, so "Walk to <b>Plaza</b>" becomes "Walk to Plaza".
        return Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * Decodes an encoded polyline (5 decimal places per coordinate).
     */
    private static List<LatLng> decodificar(String codificado) {
        List<LatLng> puntos = new ArrayList<>();
        int indice = 0, lat = 0, lng = 0;
        // Each pass reads a latitude chunk and a longitude chunk; every character minus 63 gives 5
        // bits, and the 0x20 bit says more groups follow.
        while (indice < codificado.length()) {
            int[] valor = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, resultado = 0;
                do {
                    b = codificado.charAt(indice++) - 63;
                    resultado |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks a negative value: 'A' gives b=2, so 1; '@' gives b=1, so ~0 =
                // -1.
                valor[k] = (resultado & 1) != 0 ? ~(resultado >> 1) : (resultado >> 1);
            }
            // Values are differences from the previous point, so lat and lng are running sums;
            // "AA" decodes to a single point at (0.00001, 0.00001).
            lat += valor[0];
            lng += valor[1];
            puntos.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return puntos;
    }

    /**
     * Keeps the index of the smallest durationValue; strict < keeps the first of a tie, so [900,
     * 600, 600] gives 1, and an empty list gives 0.
     */
    private static int masCorta(List<Route> rutas) {
        int indice = 0;
        for (int i = 1; i < rutas.size(); i++) {
            if (rutas.get(i).getDurationValue() < rutas.get(indice).getDurationValue()) {
                indice = i;
            }
        }
        return indice;
    }
}
