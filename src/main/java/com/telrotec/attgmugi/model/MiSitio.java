/*
 * Represents a saved place: a row id, a name, an int icon type, latitude and longitude as strings,
 * and an address. Callers get instances either from a database row through fromCursor or from a
 * Parcel through CREATOR, because the no-arg constructor is private. Parcel reading and writing
 * handle the fields in the same fixed order.
 */
package com.telrotec.attgmugi.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class MiSitio implements Parcelable {

    private int id;
    private String nombre;
    private int tipoIcono;
    /**
     * Coordinates are kept as the strings read from the cursor; nothing here parses them or checks
     * their range.
     */
    private String latitud;
    private String longitud;
    private String address;

    private MiSitio () {

    }
    /**
     * Reads in the order writeToParcel writes (id, nombre, tipoIcono, latitud, longitud, address).
     * Changing one method without the other misassigns every later field.
     */
    protected MiSitio(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
        tipoIcono = in.readInt();
        latitud = in.readString();
        longitud = in.readString();
        address = in.readString();
    }

    public static final Parcelable.Creator<MiSitio> CREATOR = new Parcelable.Creator<MiSitio>() {
        @Override
        public MiSitio createFromParcel (Parcel in) {
            return new MiSitio(in);
        }

        @Override
        public MiSitio[] newArray (int size) {
            return new MiSitio[size];
        }
    };

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getTipoIcono() {
        return tipoIcono;
    }

    public void setTipoIcono(int tipoIcono) {
        this.tipoIcono = tipoIcono;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * The cursor must be on a row. Each column is looked up by name with getColumnIndexOrThrow, so
     * a missing column throws IllegalArgumentException, and the address log line is the first
     * lookup to fail.
     */
    public static MiSitio fromCursor (Cursor c) {
        MiSitio sitio = new MiSitio();

        Log.i("Cursor", "dato del cursor " + c.getString(c.getColumnIndexOrThrow("address")));

        sitio.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
        sitio.setNombre(c.getString(c.getColumnIndexOrThrow("nombre")));
        sitio.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
        sitio.setLatitud(c.getString(c.getColumnIndexOrThrow("latitud")));
        sitio.setLongitud(c.getString(c.getColumnIndexOrThrow("longitud")));
        // The column is named tipo_icono while the field is tipoIcono, so renaming either side
        // means updating this mapping.
        sitio.setTipoIcono(c.getInt(c.getColumnIndexOrThrow("tipo_icono")));

        return sitio;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Order must match the Parcel constructor field for field. The flags argument i is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(nombre);
        parcel.writeInt(tipoIcono);
        parcel.writeString(latitud);
        parcel.writeString(longitud);
        parcel.writeString(address);
    }
}
