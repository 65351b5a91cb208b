/*
 * Carries five String values for a stop and passes them between Android components as a Parcel.
 * writeToParcel and the Parcel constructor handle the fields in the same order: parada_name,
 * parada_desc, parada_lat, parada_lon, stop_id. That order must stay identical in both places, or
 * values land in the wrong fields after unparceling.
 */
package com.telrotec.attgmugi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParadaTrip implements Parcelable {

    public void setParada_name(String parada_name) {
        this.parada_name = parada_name;
    }

    public void setParada_desc(String parada_desc) {
        this.parada_desc = parada_desc;
    }

    public void setParada_lat(String parada_lat) {
        this.parada_lat = parada_lat;
    }

    public void setParada_lon(String parada_lon) {
        this.parada_lon = parada_lon;
    }

    public String getParada_name() {
        return parada_name;
    }

    public String getParada_desc() {
        return parada_desc;
    }

    public String getParada_lat() {
        return parada_lat;
    }

    public String getParada_lon() {
        return parada_lon;
    }

    public String getStop_id() {
        return stop_id;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(parada_name);
        parcel.writeString(parada_desc);
        parcel.writeString(parada_lat);
        parcel.writeString(parada_lon);
        parcel.writeString(stop_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParadaTrip> CREATOR = new Creator<ParadaTrip>() {
        @Override
        public ParadaTrip createFromParcel(Parcel in) {
            return new ParadaTrip(in);
        }

        @Override
        public ParadaTrip[] newArray(int size) {
            return new ParadaTrip[size];
        }
    };

    /**
     * This is the only constructor, so outside this package and its subclasses, objects are
     * obtained only through CREATOR.
     */
    protected ParadaTrip(Parcel parcel) {
        parada_name = parcel.readString();
        parada_desc=parcel.readString();
        parada_lat=parcel.readString();
        parada_lon=parcel.readString();
        stop_id=parcel.readString();
    }

    private String parada_name;
    private String parada_desc;
    private String parada_lat;
    private String parada_lon;
    private String stop_id;

}
