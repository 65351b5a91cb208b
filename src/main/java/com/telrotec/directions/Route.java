/*
 * Holds one parsed route: the decoded polyline points, the duration as text and as a number, the
 * optional departure and arrival times, and its steps. AbstractRouting fills the fields directly
 * and compares durationValue across routes to pick the shortest one. The Parcelable code lets a
 * whole route, with its nested segments, travel in an Intent or Bundle.
 */
package com.telrotec.directions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One route of the directions answer, from its first leg.
 */
public class Route implements Parcelable {

    List<LatLng> points = new ArrayList<>();
    String durationText;
    int durationValue;
    String departure_time;
    String arrival_time;
    List<Segment> segments = new ArrayList<>();

    Route() {
    }

    /**
     * Mirrors writeToParcel: a point count, then a latitude and longitude double for each point,
     * then the scalar fields, then the segments read through Segment.CREATOR.
     */
    protected Route(Parcel in) {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            points.add(new LatLng(in.readDouble(), in.readDouble()));
        }
        durationText = in.readString();
        durationValue = in.readInt();
        departure_time = in.readString();
        arrival_time = in.readString();
        in.readTypedList(segments, Segment.CREATOR);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public String getDurationText() {
        return durationText;
    }

    public int getDurationValue() {
        return durationValue;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public String getArrival_time() {
        return arrival_time;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size comes first because the reader needs the count to know how many double pairs
        // follow; each LatLng is written as two plain doubles.
        dest.writeInt(points.size());
        for (LatLng punto : points) {
            dest.writeDouble(punto.latitude);
            dest.writeDouble(punto.longitude);
        }
        dest.writeString(durationText);
        dest.writeInt(durationValue);
        dest.writeString(departure_time);
        dest.writeString(arrival_time);
        dest.writeTypedList(segments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
