/*
 * Declares the remote service's endpoints for Retrofit, which builds an implementation from this
 * interface. Each method issues an HTTP GET to the named path, relative to the base URL set when
 * Retrofit is built, and appends every @Query argument to the URL. Each returns a Call that the
 * caller executes or enqueues to get the converted body.
 */
package com.telrotec.attgmugi.api;

import com.telrotec.attgmugi.model.HorariosLinea;
import com.telrotec.attgmugi.model.HorariosParadasLinea;
import com.telrotec.attgmugi.model.Linea;
import com.telrotec.attgmugi.model.LineaOnline;
import com.telrotec.attgmugi.model.MugiKlub;
import com.telrotec.attgmugi.model.Parada;
import com.telrotec.attgmugi.model.ParadaDestino;
import com.telrotec.attgmugi.model.ParadaOnline;
import com.telrotec.attgmugi.model.ParadaTrip;
import com.telrotec.attgmugi.model.PoliLinea;
import com.telrotec.attgmugi.model.Recorridos;
import com.telrotec.attgmugi.model.Ruta;
import com.telrotec.attgmugi.model.Versiones;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MugiApi {
    /**
     * Takes no parameters; as with the other list endpoints, the converter registered with
     * Retrofit turns the body into the given model list.
     */
    @GET("getTodasParadas")
    Call<List<Parada>> getTodasParadas();

    @GET("getParadasTrip")
    Call<List<ParadaTrip>> getParadasTrip(@Query("trip") String trip);

    @GET("getHorariosLineas")
    Call<List<HorariosLinea>> getHorariosLineas();

    @GET("getHorariosParadaLinea")
    Call<List<HorariosParadasLinea>> getHorariosParadaLinea();

    @GET("getLineas")
    Call<List<Linea>> getLineas();

    @GET("getTodasRutas")
    Call<List<Ruta>> getTodasRutas();

    @GET("getLineasParadas")
    Call<List<LineaOnline>> getLineasParadas(@Query("parada") String parada);

    /**
     * Both ids are sent as query strings, and a null String argument makes Retrofit leave that
     * parameter out of the URL.
     */
    @GET("getRecorridosLinea")
    Call<List<Recorridos>> getRecorridosLinea(@Query("route_id") String routeId, @Query("agency_id") String agencyId);

    @GET("getParadasLineaDestino")
    Call<List<ParadaOnline>> getParadasLineaDestino(@Query("route_id") String routeId, @Query("agency_id") String agencyId, @Query("destino") String destino, @Query("direccion") String direccion);

    @GET("getDestinosLinea")
    Call<List<ParadaDestino>> getDestinosLinea(@Query("route_id") String routeId, @Query("agency_id") String agencyId);

    /**
     * The message is sent as query parameters of a GET, so its text travels URL-encoded inside the
     * URL; the reply is read as a Boolean.
     */
    @GET("sendMensaje")
    Call<Boolean> sendMensaje(@Query("email") String email, @Query("asunto") String asunto, @Query("comentarios") String comentarios, @Query("paraMugi") String paraMugi);

    @GET("sendInfo")
    Call<Boolean> sendInfo(@Query("email") String email, @Query("nombre") String nombre, @Query("dni") String dni, @Query("tarjeta") String tarjeta, @Query("telefono") String telefono, @Query("mensaje") String mensaje);

    @GET("getActualidad")
    Call<List<MugiKlub>> getActualidad(@Query("lang") String lang);

    /**
     * The int arguments, including the seven parameters dia_0 to dia_6 and activo, can't be null
     * and so are always sent; the reply body is read as a String.
     */
    @GET("insertAlertas")
    Call<String> insertarAlertas(@Query("id_externo") int id_externo, @Query("lineas") int lineas, @Query("parada") int parada, @Query("hora") String hora, @Query("dia_0") int dia_0, @Query("dia_1") int dia_1, @Query("dia_2") int dia_2, @Query("dia_3") int dia_3, @Query("dia_4") int dia_4, @Query("dia_5") int dia_5, @Query("dia_6") int dia_6, @Query("activo") int activo, @Query("idioma") String idioma, @Query("user_token") String user_token, @Query("agency_id") String agency_id, @Query("nombre_parada") String nombre_parada, @Query("nombre_linea") String nombre_linea);

    @GET("getComprobarUsuario")
    Call<Boolean> getComprobarUsuario(@Query("numTarjeta") String numTarjeta, @Query("dni") String dni);

    /**
     * Takes agency, route and shape in that order, unlike getRecorridosLinea, which puts the route
     * first.
     */
    @GET("getParadasLineaRecorrido")
    Call<List<ParadaOnline>> getParadasLineaRecorrido(@Query("agency_id") String agencyId, @Query("route") String route, @Query("shape") String shape);

    @GET("getPoliLinea")
    Call<List<PoliLinea>> getPoliLinea(@Query("trip") String trip);

    @GET("getVersiones")
    Call<List<Versiones>> getVersiones();
}
