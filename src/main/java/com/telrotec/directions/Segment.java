/*
 * Holds one step of a route: its mode, plain-text instruction, distance and duration texts, nested
 * sub-steps, and transit details for steps that carry them. AbstractRouting.leerSegmento builds
 * this tree, and the Parcelable code writes and reads it recursively, so a whole step tree can
 * travel in a Parcel.
 */
package com.telrotec.directions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a route: walking or a ride, with its own sub-steps.
 */
public class Segment implements Parcelable {

    String travel_mode;
    String instruction;
    String distanceText;
    String durationText;
    List<Segment> subSegments = new ArrayList<>();
    DetalleTransito detalleTransito;

    Segment() {
    }

    protected Segment(Parcel in) {
        travel_mode = in.readString();
        instruction = in.readString();
        distanceText = in.readString();
        durationText = in.readString();
        // Sub-segments are read with this class's own CREATOR, so the read recurses through the
        // nested tree as deep as it was written.
        in.readTypedList(subSegments, CREATOR);
        // An int flag of 1 means transit details follow inline, and 0 means null; this matches
        // what writeToParcel writes.
        detalleTransito = in.readInt() == 1 ? DetalleTransito.CREATOR.createFromParcel(in) : null;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getDurationText() {
        return durationText;
    }

    public List<Segment> getSubSegments() {
        return subSegments;
    }

    public DetalleTransito getDetalleTransito() {
        return detalleTransito;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(travel_mode);
        dest.writeString(instruction);
        dest.writeString(distanceText);
        dest.writeString(durationText);
        dest.writeTypedList(subSegments);
        dest.writeInt(detalleTransito != null ? 1 : 0);
        if (detalleTransito != null) {
            detalleTransito.writeToParcel(dest, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Segment> CREATOR = new Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel in) {
            return new Segment(in);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
}
