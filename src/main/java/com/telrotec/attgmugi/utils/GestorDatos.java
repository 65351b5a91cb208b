/*
 * Builds a Retrofit client for the web API when the application starts, then offers five
 * asynchronous downloads: lines, stops, routes, line timetables and stop-line timetables. When a
 * download returns a non-empty list, it stores that list in a field and starts
 * LoadDataBaseIntentService with the matching action and the current ResultReceiver. The getters
 * then return the stored list. A null body, an empty list or a transport error instead calls the
 * registered failure listener. Both setResultReceiver and setFailureListener should be called
 * before a download, because the callbacks read those fields when the response arrives. The class
 * also holds a Route that callers set and read.
 */
package com.telrotec.attgmugi.utils;

import android.app.Application;
import android.os.ResultReceiver;
import android.util.Log;

import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.model.HorariosLinea;
import com.telrotec.attgmugi.model.HorariosParadasLinea;
import com.telrotec.attgmugi.model.Linea;
import com.telrotec.attgmugi.model.Parada;
import com.telrotec.attgmugi.model.Ruta;
import com.telrotec.attgmugi.services.LoadDataBaseIntentService;
import com.telrotec.directions.Route;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * As the Application object, one instance lives for the whole process, so every component that
 * reaches it shares these lists.
 */
public class GestorDatos extends Application {

    private static String TAG = GestorDatos.class.getSimpleName();

    /**
     * Each list is null until its download first succeeds, and each later success replaces it
     * completely.
     */
    private List<Parada> listParadas;
    private List<Linea> listLineas;
    private List<Ruta> listRutas;
    private List<HorariosLinea> listHorariosLinea;
    private List<HorariosParadasLinea>  listHorariosParadasLinea;
    /**
     * Read when a response arrives, not when the request is made, so the most recently set
     * receiver is the one handed to the service.
     */
    private ResultReceiver resultReceiver;
    /**
     * Called with no null check on every failure path, so it must be set before any download can
     * fail.
     */
    private OnServerFailureListener serverFailureListener;


    // api de la app
    private MugiApi mugiapi;

    private Route route;

    @Override
    public void onCreate() {
        super.onCreate();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The client exists only after onCreate, which Android runs before any activity or
        // service, so the download methods can rely on it.
        mugiapi = retrofit.create(MugiApi.class);

    }

    public interface OnServerFailureListener {
        void onServerFailure();
    }

    public void getLineas() {

        // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
        // thread, so the field writes and the service start happen there.
        mugiapi.getLineas().enqueue(new Callback<List<Linea>>() {
            @Override
            public void onResponse(Call<List<Linea>> call, Response<List<Linea>> response) {

                // A non-2xx HTTP reply also has a null body, so server errors take this branch and
                // reach the failure listener.
                if (response.body() != null) {
                    List<Linea> lineas = response.body();
                    if (lineas != null && lineas.size() > 0) {
                        // se ha conseguido linea
                        Log.i(TAG, "getLineas");
                        // The list is stored before the service is started, so anything started
                        // through startActionGet that calls getListLineas sees this new list.
                        listLineas = lineas;
                        LoadDataBaseIntentService.startActionGet(getApplicationContext(), Constants.ACTION_GETLINEAS, resultReceiver);
                    } else {
                        Log.i(TAG, "getLineas vacio");
                        serverFailureListener.onServerFailure();
                    }
                } else {
                    Log.i(TAG, "getLineas null");
                    serverFailureListener.onServerFailure();
                }
            }

            @Override
            public void onFailure(Call<List<Linea>> call, Throwable t) {
                // Transport errors, such as no network or a failed JSON conversion, land here and
                // are logged under a separate tag.
                Log.i("devuser", "error getLineas: "+t.getMessage());
                serverFailureListener.onServerFailure();
            }
        });
    }

    /**
     * Follows the same store-then-start-service pattern as getLineas, using the stops endpoint and
     * ACTION_GETPARADAS.
     */
    public void getParadas() {
        mugiapi.getTodasParadas().enqueue(new Callback<List<Parada>>() {
            @Override
            public void onResponse(Call<List<Parada>> call, Response<List<Parada>> response) {

                if (response.body() != null) {
                    List<Parada> paradas = response.body();
                    if (paradas != null && paradas.size() > 0) {
                        // se ha conseguido paradas
                        Log.i(TAG, "getParadas");
                        listParadas = paradas;
                        LoadDataBaseIntentService.startActionGet(getApplicationContext(), Constants.ACTION_GETPARADAS, resultReceiver);
                    } else {
                        serverFailureListener.onServerFailure();
                        Log.i(TAG, "getParadas vacio");

                    }
                } else {
                    Log.i(TAG, "getParadas null");
                    serverFailureListener.onServerFailure();
                }
            }

            @Override
            public void onFailure(Call<List<Parada>> call, Throwable t) {
                Log.i("devuser", "error getParadas: "+t.getMessage());
                serverFailureListener.onServerFailure();
            }
        });



    }

    /**
     * Follows the same pattern for routes, using ACTION_GETRUTAS.
     */
    public void getRutas() {
        mugiapi.getTodasRutas().enqueue(new Callback<List<Ruta>>() {
            @Override
            public void onResponse(Call<List<Ruta>> call, Response<List<Ruta>> response) {

                if (response.body() != null) {
                    List<Ruta> rutas = response.body();
                    if (rutas != null && rutas.size() > 0) {
                        // se ha conseguido rutas
                        Log.i(TAG, "getTodasRutas");
                        listRutas = rutas;
                        LoadDataBaseIntentService.startActionGet(getApplicationContext(), Constants.ACTION_GETRUTAS, resultReceiver);
                    } else {
                        serverFailureListener.onServerFailure();
                        Log.i(TAG, "getTodasRutas vacio");
                    }
                } else {
                    Log.i(TAG, "getTodasRutas null");
                    serverFailureListener.onServerFailure();
                }
            }

            @Override
            public void onFailure(Call<List<Ruta>> call, Throwable t) {
                Log.i("devuser", "error getTodasRutas: "+t.getMessage());
                serverFailureListener.onServerFailure();
            }
        });
    }

    /**
     * Follows the same pattern for line timetables, using ACTION_GETHORARIOSLINEAS.
     */
    public void getHorariosLineas() {

        mugiapi.getHorariosLineas().enqueue(new Callback<List<HorariosLinea>>() {
            @Override
            public void onResponse(Call<List<HorariosLinea>> call, Response<List<HorariosLinea>> response) {
                if (response.body() != null) {

                    List<HorariosLinea> horariosLinea = response.body();
                    if (horariosLinea != null && horariosLinea.size() > 0) {
                        // se ha conseguido horarios de lineas
                        Log.i(TAG, "getHorariosLineas");
                        listHorariosLinea = horariosLinea;
                        LoadDataBaseIntentService.startActionGet(getApplicationContext(), Constants.ACTION_GETHORARIOSLINEAS, resultReceiver);
                    } else {
                        serverFailureListener.onServerFailure();
                        Log.i(TAG, "getHorariosLineas vacio");
                    }
                } else {
                    Log.i(TAG, "getHorariosLineas null");
                    serverFailureListener.onServerFailure();
                }
            }

            @Override
            public void onFailure(Call<List<HorariosLinea>> call, Throwable t) {
                Log.i("devuser", "error getHorariosLineas: "+t.getMessage());
                serverFailureListener.onServerFailure();
            }
        });
    }

    public void getHorariosParadasLineas() {

        mugiapi.getHorariosParadaLinea().enqueue(new Callback<List<HorariosParadasLinea>>() {
            @Override
            public void onResponse(Call<List<HorariosParadasLinea>> call, Response<List<HorariosParadasLinea>> response) {
                // This check tests the response rather than its body. A null body still fails the
                // inner check and reaches the failure listener, so the outcome matches the other
                // downloads.
                if (response != null) {
                    List<HorariosParadasLinea> horariosParadasLinea = response.body();
                    if (horariosParadasLinea != null && horariosParadasLinea.size() > 0) {
                        // se ha conseguido horarios de paradas de lineas
                        Log.i(TAG, "getHorariosParadasLineas");
                        listHorariosParadasLinea = horariosParadasLinea;
                        LoadDataBaseIntentService.startActionGet(getApplicationContext(), Constants.ACTION_GETHORARIOSPARADASLINEAS, resultReceiver);
                    } else {
                        serverFailureListener.onServerFailure();
                        Log.i(TAG, "getHorariosParadasLineas vacio");
                    }
                } else {
                    Log.i(TAG, "getHorariosParadasLineas null");
                    serverFailureListener.onServerFailure();
                }
            }

            @Override
            public void onFailure(Call<List<HorariosParadasLinea>> call, Throwable t) {
                Log.i("devuser", "error getHorariosParadasLineas: "+t.getMessage());
                serverFailureListener.onServerFailure();
            }
        });


    }

    /**
     * The getters return the stored list itself, or null if that download has not yet succeeded.
     */
    public List<Linea> getListLineas() {
        return listLineas;
    }

    public List<Ruta> getListRutas() {
        return listRutas;
    }

    public List<Parada> getListParadas() {
        return listParadas;
    }

    public List<HorariosLinea> getListHorariosLinea() {
        return listHorariosLinea;
    }

    public List<HorariosParadasLinea> getListHorariosParadasLineas() {
        return listHorariosParadasLinea;
    }

    /**
     * Replacing the receiver affects only responses that arrive afterwards.
     */
    public void setResultReceiver(ResultReceiver receiver) {
        Log.i(TAG, "setResultReceiver "+receiver);
        resultReceiver =  receiver;
    }

    public void setFailureListener(OnServerFailureListener listener) {
        this.serverFailureListener = listener;

    }

    public Route getRoute() {
        return route;
    }

    /**
     * Holds a route for other components; nothing in this class reads it.
     */
    public void setRoute(Route r) {
        route = r;
    }
}
