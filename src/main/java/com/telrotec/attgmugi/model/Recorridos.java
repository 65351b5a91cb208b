/*
 * Pairs a recorrido string with a shape string and makes the pair Parcelable, so it can travel in
 * an Intent or Bundle.
 */
package com.telrotec.attgmugi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Recorridos implements Parcelable {
    private String recorrido;
    private String shape;

    public String getRecorrido() {
        return recorrido;
    }

    public void setRecorrido(String recorrido) {
        this.recorrido = recorrido;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(recorrido);
        parcel.writeString(shape);
    }
    
    public static final Creator<Recorridos> CREATOR = new Creator<Recorridos>() {
        @Override
        public Recorridos createFromParcel(Parcel in) {
            return new Recorridos(in);
        }

        @Override
        public Recorridos[] newArray(int size) {
            return new Recorridos[size];
        }
    };

    protected Recorridos(Parcel parcel) {
        recorrido = parcel.readString();
        shape = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero is returned because the parcel carries no file descriptors.
        return 0;
    }
}
