/*
 * Holds the transit details of one ride step, filled field by field by
 * AbstractRouting.leerSegmento and carried between components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the eight strings in the same order, and Segment writes and
 * reads this object inline after its own presence flag, so both sides must keep that order.
 */
package com.telrotec.directions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The transit details of a ride: line, vehicle, agency, and where and when it is boarded and left.
 */
public class DetalleTransito implements Parcelable {

    String tipoVehiculo;
    String nombreLinea;
    String short_name_Linea;
    String agencia;
    String paradaSalidaNombre;
    String paradaLlegadaNombre;
    String tiempoSalida;
    String tiempoLlegada;

    /**
     * Package-private, so only code in this package, such as the parser, builds empty instances
     * and fills their fields.
     */
    DetalleTransito() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field.
     */
    protected DetalleTransito(Parcel in) {
        tipoVehiculo = in.readString();
        nombreLinea = in.readString();
        short_name_Linea = in.readString();
        agencia = in.readString();
        paradaSalidaNombre = in.readString();
        paradaLlegadaNombre = in.readString();
        tiempoSalida = in.readString();
        tiempoLlegada = in.readString();
    }

    public String getTipoVehiculo() {
        return tipoVehiculo;
    }

    public String getNombreLinea() {
        return nombreLinea;
    }

    public String getShort_name_Linea() {
        return short_name_Linea;
    }

    public String getAgencia() {
        return agencia;
    }

    public String getParadaSalidaNombre() {
        return paradaSalidaNombre;
    }

    public String getParadaLlegadaNombre() {
        return paradaLlegadaNombre;
    }

    public String getTiempoSalida() {
        return tiempoSalida;
    }

    public String getTiempoLlegada() {
        return tiempoLlegada;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tipoVehiculo);
        dest.writeString(nombreLinea);
        dest.writeString(short_name_Linea);
        dest.writeString(agencia);
        dest.writeString(paradaSalidaNombre);
        dest.writeString(paradaLlegadaNombre);
        dest.writeString(tiempoSalida);
        dest.writeString(tiempoLlegada);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Segment calls createFromParcel directly after reading its presence flag, rather than going
     * through a typed-list helper.
     */
    public static final Creator<DetalleTransito> CREATOR = new Creator<DetalleTransito>() {
        @Override
        public DetalleTransito createFromParcel(Parcel in) {
            return new DetalleTransito(in);
        }

        @Override
        public DetalleTransito[] newArray(int size) {
            return new DetalleTransito[size];
        }
    };
}
