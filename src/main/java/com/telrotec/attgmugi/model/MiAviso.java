/*
 * Represents a saved alert tied to a route and stop at a given time, with seven per-day ints, an
 * activo flag and a text form of the days. Callers get instances either from a database row
 * through fromCursor or from a Parcel through CREATOR, since the no-arg constructor is private.
 * The Parcel constructor and writeToParcel handle the fields one by one in the same fixed order.
 */
package com.telrotec.attgmugi.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class MiAviso implements Parcelable {

    private int id;
    private String nombre;
    private String route_id;
    private String route_name;
    private String stop_name;
    private String parada_id;
    private String hora;
    private String agency_id;
    /**
     * Seven slots: fromCursor fills index 0 from the lunes column through index 6 from domingo, in
     * that order.
     */
    private int[] dias;
    /**
     * Kept as the raw int read from the activo column; no boolean conversion is done.
     */
    private int activo;
    private String dias_text;


    /**
     * The array must exist before fromCursor runs, because setDia writes into it and would throw
     * NullPointerException on a null array.
     */
    private MiAviso() {
        dias = new int[7];
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, nombre, route_id, agency_id,
     * route_name, stop_name, parada_id, hora, dias, activo, dias_text. agency_id comes before
     * route_name in both methods, unlike the field order, and moving it in only one of them would
     * shift every later string. createIntArray rebuilds dias with whatever length was written.
     */
    protected MiAviso(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
        route_id = in.readString();
        agency_id = in.readString();
        route_name = in.readString();
        stop_name = in.readString();
        parada_id = in.readString();
        hora = in.readString();
        dias = in.createIntArray();
        activo = in.readInt();
        dias_text = in.readString();
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public String getStop_name() {
        return stop_name;
    }

    public void setStop_name(String stop_name) {
        this.stop_name = stop_name;
    }

    public String getParada_id() {
        return parada_id;
    }

    public void setParada_id(String parada_id) {
        this.parada_id = parada_id;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    /**
     * Returns the internal array itself, so a caller's changes to it alter this alert.
     */
    public int[] getDias() {
        return dias;
    }

    /**
     * Replaces the array and does not check its length, and setDia's valid positions follow the
     * new length.
     */
    public void setDias(int[] dias) {
        this.dias = dias;
    }

    /**
     * position must be between 0 and the array length minus 1, which is 0 to 6 with the default
     * array.
     */
    public void setDia(int position, int dia) {
        this.dias[position] = dia;
    }

    public int getActivo() {
        return activo;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }

    public String getDias_text() {
        return dias_text;
    }

    public void setDias_text(String dias_text) {
        this.dias_text = dias_text;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }


    /**
     * Writes in the same order the Parcel constructor reads. The flags argument i is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(nombre);
        parcel.writeString(route_id);
        parcel.writeString(agency_id);
        parcel.writeString(route_name);
        parcel.writeString(stop_name);
        parcel.writeString(parada_id);
        parcel.writeString(hora);
        parcel.writeIntArray(dias);
        parcel.writeInt(activo);
        parcel.writeString(dias_text);
    }

    public static final Creator<MiAviso> CREATOR = new Creator<MiAviso>() {
        @Override
        public MiAviso createFromParcel(Parcel in) {
            return new MiAviso(in);
        }

        @Override
        public MiAviso[] newArray(int size) {
            return new MiAviso[size];
        }
    };

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * The cursor must already be positioned on a row. getColumnIndexOrThrow throws
     * IllegalArgumentException for any missing column, and the log line reads nombre first, so a
     * missing nombre column fails there before any field is set.
     */
    public static MiAviso fromCursor (Cursor c) {
        MiAviso aviso = new MiAviso();

        Log.i("Cursor", "dato del cursor " + c.getString(c.getColumnIndexOrThrow("nombre")));

        aviso.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
        aviso.setNombre(c.getString(c.getColumnIndexOrThrow("nombre")));
        aviso.setRoute_id(c.getString(c.getColumnIndexOrThrow("route_id")));
        aviso.setAgency_id(c.getString(c.getColumnIndexOrThrow("agency_id")));
        aviso.setRoute_name(c.getString(c.getColumnIndexOrThrow("route_name")));
        aviso.setParada_id(c.getString(c.getColumnIndexOrThrow("parada_id")));
        aviso.setStop_name(c.getString(c.getColumnIndexOrThrow("stop_name")));
        aviso.setHora(c.getString(c.getColumnIndexOrThrow("hora")));
        aviso.setActivo(c.getInt(c.getColumnIndexOrThrow("activo")));
        // The day columns map in a fixed order, lunes through domingo to indices 0 through 6,
        // matching the seven slots the private constructor allocates.
        aviso.setDia(0,c.getInt(c.getColumnIndexOrThrow("lunes")));
        aviso.setDia(1,c.getInt(c.getColumnIndexOrThrow("martes")));
        aviso.setDia(2,c.getInt(c.getColumnIndexOrThrow("miercoles")));
        aviso.setDia(3,c.getInt(c.getColumnIndexOrThrow("jueves")));
        aviso.setDia(4,c.getInt(c.getColumnIndexOrThrow("viernes")));
        aviso.setDia(5,c.getInt(c.getColumnIndexOrThrow("sabado")));
        aviso.setDia(6,c.getInt(c.getColumnIndexOrThrow("domingo")));
        aviso.setDias_text(c.getString(c.getColumnIndexOrThrow("dias_text")));


        return aviso;
    }

}
