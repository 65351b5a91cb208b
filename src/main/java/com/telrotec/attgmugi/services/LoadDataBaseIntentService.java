package com.telrotec.attgmugi.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.model.HorariosLinea;
import com.telrotec.attgmugi.model.HorariosParadasLinea;
import com.telrotec.attgmugi.model.Linea;
import com.telrotec.attgmugi.model.Parada;
import com.telrotec.attgmugi.model.Ruta;
import com.telrotec.attgmugi.utils.Constants;
import com.telrotec.attgmugi.utils.GestorDatos;

import java.util.List;

/**
 * Cargar los datos existentes en las global en la base de datos.
 * Lanza acciones asincronas dependiendo de las peticiones
 * @see IntentService
 * @see GestorDatos
 * @see MugiContentProvider
 */
public class LoadDataBaseIntentService extends IntentService {

    /**
     * Etiqueta para log
     */
    private static final String TAG = LoadDataBaseIntentService.class.getSimpleName();

    /**
     * Receptor del servicio. Llegará desde la actividad.
     */
    protected ResultReceiver mReceiver;

    /**
     * Datos a devolver.
     */
    private String message;

    /**
     * Metodo invocado desde afuera. Establece la Intent con las acciones a llevar a cabo.
     * @param context Entorno de ejecución.
     * @param action Acción a llevar a cabo.
     * @param resultReceiver Receptor de las acciones.
     * @see Intent
     */
    public static void startActionGet(Context context, String action, ResultReceiver resultReceiver) {
        // Passes the receiver as an extra so the service can report back after the caller's method
        // has returned; the action chosen here decides which table is rebuilt.
        Log.i(TAG,"resultReceiver "+resultReceiver);
        Intent intent = new Intent(context, LoadDataBaseIntentService.class);
        intent.putExtra(Constants.RECEIVER, resultReceiver);
        intent.setAction(action);
        // Intents are queued and handled one after another on a single worker thread, so two
        // actions never rewrite tables at the same time.
        context.startService(intent);
    }

    /**
     * Constructor para debug.
     */
    public LoadDataBaseIntentService() {
        // The name is only used for the worker thread.
        super("LoadDataBaseIntentService");
    }

    /**
     * Se realizán las tareas a seguir de cualquier intent. Se analiza la acción a llevar a cabo y se ejecuta.
     * @param intent Intención que se debe ejecutar.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {

            mReceiver = intent.getParcelableExtra(Constants.RECEIVER);

            // Every handler ends by calling deliverResultToReceiver, which dereferences mReceiver,
            // so a missing receiver must stop the request here.
            if (mReceiver == null) {
                Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
                return;
            }

            // An action that matches none of these strings is ignored without any reply, so the
            // caller waits forever; the action strings must match what callers pass exactly,
            // including their spelling.
            String action = intent.getAction();
            if (Constants.ACTION_GETLINEAS.equals(action)) {
                handleActionGetLineas();
            } else if (Constants.ACTION_GETPARADAS.equals(action)) {
                handleActionGetParadas();
            } else if (Constants.ACTION_GETRUTAS.equals(action)) {
                handleActionGetRutas();
            }else if (Constants.ACTION_GETHORARIOSLINEAS.equals(action)){
                handleActionGetHorariosLineas();
            }else if(Constants.ACTION_GETHORARIOSPARADASLINEAS.equals(action)){
                handleActionGetHorarioParadasLineas();
            }
        }
    }


    /**
     * Obtener todas las lineas de autobús guardadas en las variables globales. Una vez obtenidas, se guardan todas en la base de datos de la
     * aplicación.
     * @see Linea
     * @see GestorDatos
     * @see MugiContentProvider#CONTENT_URI_LINEAS
     */
    private void handleActionGetLineas() {
        Log.i(TAG, "handleActionGetLineas");
        // Casting the application context assumes the application class is GestorDatos; any other
        // Application subclass makes this throw ClassCastException.
        List<Linea> listaLineas = ((GestorDatos) getApplicationContext()).getListLineas();
        //borra todos los datos existentes, para renovarlos todos
        getContentResolver().delete(MugiContentProvider.CONTENT_URI_LINEAS,
                null,
                null);
        // Rows are built in list order, one ContentValues per entry.
        ContentValues[] addCV = new ContentValues[listaLineas.size()];
        for (int i = 0; i < listaLineas.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("route_short_name", listaLineas.get(i).getRoute_short_name());
            contentValues.put("route_long_name", listaLineas.get(i).getRoute_long_name());
            contentValues.put("route_id", listaLineas.get(i).getRoute_id());
            contentValues.put("nocturno", listaLineas.get(i).getNocturno());
            contentValues.put("agency_id", listaLineas.get(i).getAgency_id());
            contentValues.put("agency_name", listaLineas.get(i).getAgency_name());
            contentValues.put("nombre_cartel", listaLineas.get(i).getNombre_cartel());
            contentValues.put("transporte", listaLineas.get(i).getTransporte());
            addCV[i] = contentValues;
        }

        // Existing rows are deleted before the insert, so between the two calls, or if the insert
        // fails, the table is empty.
        int mRowsInserted = getContentResolver().bulkInsert(MugiContentProvider.CONTENT_URI_LINEAS, addCV);
        this.message = "getLineas";
        // An empty source list also inserts 0 rows and is reported as failure with code 1, the
        // same as a failed insert.
        if (mRowsInserted == 0) {
            Log.wtf(TAG, " error en" + this.message);
            deliverResultToReceiver(Constants.FAILURE_RESULT, message);
        } else {
            deliverResultToReceiver(Constants.SUCCESS_RESULT, message);
        }

        Log.i(TAG, "fin bulk lineas " +mRowsInserted);
    }

    /**
     * Obtener todas las paradas de autobús guardadas en las variables globales. Una vez obtenidas, se guardan todas en la base de datos de la
     * aplicación.
     * @see Parada
     * @see GestorDatos
     * @see MugiContentProvider#CONTENT_URI_PARADAS
     */
    private void handleActionGetParadas() {
        Log.i(TAG, "handleActionGetParadas");
        // The same deletion and rebuild as for lineas, but for stops.
        List<Parada> listaParadas = ((GestorDatos) getApplicationContext()).getListParadas();
        //borra todos los datos existentes, para renovarlos todos
        this.getContentResolver().delete(MugiContentProvider.CONTENT_URI_PARADAS,
                null,
                null);
        ContentValues[] addCV = new ContentValues[listaParadas.size()];
        for (int i = 0; i < listaParadas.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("stop_rel", listaParadas.get(i).getStop_rel());
            // Names are stored upper-cased; lookups by stop_name must use the same case. A null
            // name throws NullPointerException here, after the old rows have already been deleted.
            contentValues.put("stop_name", listaParadas.get(i).getStop_name().toUpperCase());
            contentValues.put("stop_desc", listaParadas.get(i).getStop_desc());
            contentValues.put("stop_lat", listaParadas.get(i).getStop_lat());
            contentValues.put("stop_lon", listaParadas.get(i).getStop_lon());
            contentValues.put("tipotransporte", listaParadas.get(i).getTipotransporte());
            addCV[i] = contentValues;
        }
        // Zero inserted rows is reported as error code 1; the message names only the action, not
        // the cause.
        int mRowsInserted = getContentResolver().bulkInsert(MugiContentProvider.CONTENT_URI_PARADAS, addCV);
        this.message = "getParadas";
        if (mRowsInserted == 0) {
            Log.wtf(TAG, " error en" + this.message);
            deliverResultToReceiver(Constants.FAILURE_RESULT, message);
        } else {
            deliverResultToReceiver(Constants.SUCCESS_RESULT, message);
        }

        Log.i(TAG, "fin bulk paradas " +mRowsInserted);
    }

    /**
     * Obtener todas las rutas de autobús guardadas en las variables globales. Una vez obtenidas, se guardan todas en la base de datos de la
     * aplicación.
     * @see Ruta
     * @see GestorDatos
     * @see MugiContentProvider#CONTENT_URI_RUTAS
     */
    private void handleActionGetRutas() {
        Log.i(TAG, "handleActionGetRutas");
        // The table is replaced in full by the current in-memory list of routes.
        List<Ruta> listaRutas = ((GestorDatos) getApplicationContext()).getListRutas();
        //borra todos los datos existentes, para renovarlos todos
        this.getContentResolver().delete(MugiContentProvider.CONTENT_URI_RUTAS,
                null,
                null);
        // The ida and stop_sequence values are copied as they are; the ordering of stops along a
        // route depends on these stored values.
        ContentValues[] addCV = new ContentValues[listaRutas.size()];
        for (int i = 0; i < listaRutas.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("route_id", listaRutas.get(i).getRoute_id());
            contentValues.put("stop_sequence", listaRutas.get(i).getStop_sequence());
            contentValues.put("transporte", listaRutas.get(i).getTransporte());
            contentValues.put("stop_rel", listaRutas.get(i).getStop_rel());
            contentValues.put("agency_id", listaRutas.get(i).getAgency_id());
            contentValues.put("ida", listaRutas.get(i).getIda());
            addCV[i] = contentValues;
        }
        // Failure and success differ only in the result code; the message is the same.
        int mRowsInserted = getContentResolver().bulkInsert(MugiContentProvider.CONTENT_URI_RUTAS, addCV);
        this.message = "getRutas";
        if (mRowsInserted == 0) {
            Log.wtf(TAG, " error en" + this.message);
            deliverResultToReceiver(Constants.FAILURE_RESULT, message);
        } else {
            deliverResultToReceiver(Constants.SUCCESS_RESULT, message);
        }
        Log.i(TAG, "fin bulk rutas "+mRowsInserted);
    }

    /**
     * Obtener todos los horarios de las líneas de autobús guardadas en las variables globales. Una vez obtenidas, se guardan todas en la base de datos de la
     * aplicación.
     * @see HorariosLinea
     * @see GestorDatos
     * @see MugiContentProvider#CONTENT_URI_HORARIOS_LINEAS
     */
    private void handleActionGetHorariosLineas() {
        Log.i(TAG, "handleActionGetHorariosLineas");
        // The whole schedule table is rebuilt from the in-memory list; stale rows never survive
        // this step.
        List<HorariosLinea> lhorariosLineas = ((GestorDatos) getApplicationContext()).getListHorariosLinea();
        //borra todos los datos existentes, para renovarlos todos
        this.getContentResolver().delete(MugiContentProvider.CONTENT_URI_HORARIOS_LINEAS,
                null,
                null);
        // Each first-departure, frequency and stop_rel field is stored separately for each day
        // type (workday, Saturday, holiday).
        ContentValues[] addCV = new ContentValues[lhorariosLineas.size()];
        for (int i = 0; i < lhorariosLineas.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("primero_laboral", lhorariosLineas.get(i).getPrimero_laboral());
            contentValues.put("primero_sabado", lhorariosLineas.get(i).getPrimero_sabado());
            contentValues.put("primero_festivo", lhorariosLineas.get(i).getPrimero_festivo());
            contentValues.put("frecuencia_laboral", lhorariosLineas.get(i).getFrecuencia_laboral());
            contentValues.put("frecuencia_sabado", lhorariosLineas.get(i).getFrecuencia_sabado());
            contentValues.put("frecuencia_festivo", lhorariosLineas.get(i).getFrecuencia_festivo());
            contentValues.put("ida", lhorariosLineas.get(i).getIda());
            contentValues.put("route_id", lhorariosLineas.get(i).getRoute_id());
            contentValues.put("stop_rel_laboral", lhorariosLineas.get(i).getStop_rel_laboral());
            contentValues.put("stop_rel_sabado", lhorariosLineas.get(i).getStop_rel_sabado());
            contentValues.put("stop_rel_festivo", lhorariosLineas.get(i).getStop_rel_festivo());
            contentValues.put("agency_id", lhorariosLineas.get(i).getAgency_id());
            addCV[i] = contentValues;
        }
        // As in the other handlers, zero rows means result code 1.
        int mRowsInserted = getContentResolver().bulkInsert(MugiContentProvider.CONTENT_URI_HORARIOS_LINEAS, addCV);
        this.message = "getHorariosLineas";
        if (mRowsInserted == 0) {
            Log.wtf(TAG, " error en" + this.message);
            deliverResultToReceiver(Constants.FAILURE_RESULT, message);
        } else {
            deliverResultToReceiver(Constants.SUCCESS_RESULT, message);
        }
        Log.i(TAG, "fin bulk horariosL " +mRowsInserted);
    }

    /**
     * Obtener todos los horarios de las paradas de autobús guardadas en las variables globales. Una vez obtenidas, se guardan todas en la base de datos de la
     * aplicación.
     * @see HorariosParadasLinea
     * @see GestorDatos
     * @see MugiContentProvider#CONTENT_URI_HORARIOS_PARADAS_LINEAS
     */
    private void handleActionGetHorarioParadasLineas() {
        Log.i(TAG, "handleActionGetHorarioParadasLineas");
        // Stop schedules are replaced wholesale, just like the other tables.
        List<HorariosParadasLinea> listHorarios = ((GestorDatos) getApplicationContext()).getListHorariosParadasLineas();
        //borra todos los datos existentes, para renovarlos todos
        this.getContentResolver().delete(MugiContentProvider.CONTENT_URI_HORARIOS_PARADAS_LINEAS,
                null,
                null);
        ContentValues[] addCV = new ContentValues[listHorarios.size()];
        for (int i = 0; i < listHorarios.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("laborales", listHorarios.get(i).getLaborales());
            contentValues.put("sabados", listHorarios.get(i).getSabados());
            contentValues.put("festivos", listHorarios.get(i).getFestivos());
            contentValues.put("route_id", listHorarios.get(i).getRoute_id());
            contentValues.put("stop_rel", listHorarios.get(i).getStop_rel());
            contentValues.put("agency_id", listHorarios.get(i).getAgency_id());
            addCV[i] = contentValues;
        }
        // An empty list gives 0 rows and is reported as an error.
        int mRowsInserted = getContentResolver().bulkInsert(MugiContentProvider.CONTENT_URI_HORARIOS_PARADAS_LINEAS, addCV);
        this.message = "getHorarioParadasLineas";
        if (mRowsInserted == 0) {
            Log.wtf(TAG, " error en" + this.message);
            deliverResultToReceiver(Constants.FAILURE_RESULT, message);
        } else {
            deliverResultToReceiver(Constants.SUCCESS_RESULT, message);
        }
        Log.i(TAG, "fin bulk horariosPL " +mRowsInserted);
    }

    /**
     * Enviar un resultado de vuelta al receptor.
     * @param resultCode Código a devolver.
     * @param message Mensaje con el contenido.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        // mReceiver is a field that is overwritten by each intent; since intents are handled one
        // at a time, it always belongs to the current request.
        Log.i(TAG,"deliverResultToReceiver receiver "+this.mReceiver+" mensaje "+message);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }
}
