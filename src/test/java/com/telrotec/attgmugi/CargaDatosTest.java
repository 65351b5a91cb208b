/*
 * Tests the first data load: GestorDatos asks the server for each table, and each finished table
 * arrives at the result receiver as code plus key. A failing table goes to the failure listener
 * instead. The rows then have to be readable through MugiContentProvider the way the screens query
 * them. The receiver and listener are set in preparar on the application object, and they collect
 * into fields that the tests poll.
 */
package com.telrotec.attgmugi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.utils.GestorDatos;
import com.telrotec.stubs.DatosRed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The first data load (issue 2): GestorDatos downloads the five tables from the stand-in server,
 * LoadDataBaseIntentService writes them through MugiContentProvider and reports each to the
 * receiver; the provider then answers the screens' queries.
 */
@RunWith(CorredorMugi.class)
public class CargaDatosTest {

    /**
     * Each entry is "code key", for example "0 getLineas".
     */
    private final List<String> resultados = new ArrayList<>();
    /**
     * One-element array so the anonymous listener can increment the count.
     */
    private final int[] fallos = new int[1];
    private GestorDatos gestor;

    @Before
    public void preparar() {
        Anfitrion.servidor().restablecer();
        // The application object itself is the GestorDatos.
        gestor = (GestorDatos) Anfitrion.app();
        // The handler runs on the main looper, so results arrive as main-thread work.
        gestor.setResultReceiver(new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int codigo, Bundle datos) {
                resultados.add(codigo + " " + datos.getString("com.telrotec.attgmugi.RESULT_DATA_KEY"));
            }
        });
        gestor.setFailureListener(new GestorDatos.OnServerFailureListener() {
            @Override
            public void onServerFailure() {
                fallos[0]++;
            }
        });
    }

    @Test
    public void cargaLasCincoTablasYElProveedorResponde() {
        gestor.getLineas();
        gestor.getParadas();
        gestor.getRutas();
        gestor.getHorariosLineas();
        gestor.getHorariosParadasLineas();
        // The five tables may finish in any order, so they are compared as sets, all with code 0.
        assertTrue(Anfitrion.esperar(() -> resultados.size() == 5));
        assertEquals(new HashSet<>(Arrays.asList("0 getLineas", "0 getParadas", "0 getRutas", "0 getHorariosLineas",
                "0 getHorarioParadasLineas")), new HashSet<>(resultados));
        assertEquals(0, fallos[0]);

        DatosRed red = Anfitrion.servidor().getDatos();
        // Each table holds as many rows as the server sent.
        assertEquals(red.getLineas().size(), columna(MugiContentProvider.CONTENT_URI_LINEAS, "route_short_name", null).size());
        assertEquals(red.getParadas().size(), columna(MugiContentProvider.CONTENT_URI_PARADAS, "stop_name", null).size());
        // The stops of line 5 as the line screen joins them: every stop of both directions, once.
        List<String> paradas = columna(MugiContentProvider.CONTENT_URI_RUTAS_JOIN_PARADAS, "stop_name",
                "(route_id = '5')  AND (agency_id = '1') ");
        HashSet<String> esperadas = new HashSet<>();
        // Six stop ids across both directions. Names are compared in upper case as the join
        // returns them, and a size of 6 shows none repeats.
        for (String rel : new String[]{"1009", "1008", "1001", "1002", "1003", "1004"}) {
            esperadas.add(red.getParada(rel).getNombre().toUpperCase());
        }
        assertEquals(esperadas, new HashSet<>(paradas));
        assertEquals(6, paradas.size());
        // Plain _id is the stop's own, as the prefixed one.
        assertEquals(new HashSet<>(columna(MugiContentProvider.CONTENT_URI_RUTAS_JOIN_PARADAS, "Paradas._id",
                "route_id = '5'")), new HashSet<>(columna(MugiContentProvider.CONTENT_URI_RUTAS_JOIN_PARADAS, "_id", "route_id = '5'")));
        assertEquals(Arrays.asList("Autobuses Urbanos"), columna(MugiContentProvider.CONTENT_URI_LINEAS, "agency_name",
                "route_id = '5'"));
        // A batch whose second row breaks the key commits nothing and reports nothing inserted.
        int rutas = columna(MugiContentProvider.CONTENT_URI_RUTAS, "route_id", null).size();
        ContentValues fila = new ContentValues();
        fila.put("route_id", "5");
        ContentValues repetida = new ContentValues(fila);
        repetida.put("_id", 1);
        assertEquals(0, Anfitrion.app().getContentResolver().bulkInsert(MugiContentProvider.CONTENT_URI_RUTAS,
                new ContentValues[]{fila, repetida}));
        assertEquals(rutas, columna(MugiContentProvider.CONTENT_URI_RUTAS, "route_id", null).size());
        // The timetable screen's query: one row per direction, with its first departure on a weekday.
        assertEquals(Arrays.asList("06:30:00", "06:45:00"), columna(MugiContentProvider.CONTENT_URI_HORARIOS_LINEAS,
                "primero_laboral", "(route_id = '5') AND (agency_id = '1') "));
        List<String> horas = columna(MugiContentProvider.CONTENT_URI_HORARIOS_PARADAS_LINEAS, "laborales",
                "(stop_rel = '1009') AND (route_id = '5') AND (agency_id = '1')");
        // One row for the stop, with its weekday departures joined by "|".
        assertEquals(1, horas.size());
        assertTrue(horas.get(0), horas.get(0).startsWith("06:30:00|06:45:00|"));
    }

    @Test
    public void unaTablaVaciaLlegaAlListenerDeFallos() {
        // Stops come back empty, so that table goes to the listener once while lines still reports
        // "0 getLineas", and no stop rows are stored.
        Anfitrion.servidor().vaciar("paradas");
        gestor.getParadas();
        gestor.getLineas();
        assertTrue(Anfitrion.esperar(() -> fallos[0] == 1 && resultados.size() == 1));
        assertEquals(Arrays.asList("0 getLineas"), resultados);
        assertEquals(0, columna(MugiContentProvider.CONTENT_URI_PARADAS, "stop_name", null).size());
    }

    /**
     * Returns one column as strings, one per row in the provider's order; a null selection reads
     * all rows.
     */
    private List<String> columna(Uri uri, String columna, String seleccion) {
        List<String> valores = new ArrayList<>();
        try (Cursor c = Anfitrion.app().getContentResolver().query(uri, new String[]{columna}, seleccion, null, null)) {
            while (c.moveToNext()) {
                valores.add(c.getString(0));
            }
        }
        return valores;
    }
}
