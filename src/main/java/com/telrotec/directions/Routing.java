/*
 * Builds a transit directions request from two points and a set of options and turns it into the
 * query URL that AbstractRouting.execute downloads. Builder collects the listener, modes,
 * waypoints, key, preference, departure time and language, and build copies them into the Routing,
 * so later builder calls don't change a request already built. construirUrl always sends origin,
 * destination, mode and alternatives, and adds each other parameter only when it is set.
 */
package com.telrotec.directions;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * A transit route request between two points. The service's URL is the system property
 * directions.url when set, else the directions web service's own.
 */
public class Routing extends AbstractRouting {

    private static final String URL_DIRECCIONES = "https://maps.googleapis.com/maps/api/directions/json";

    private TravelMode travelMode;
    private boolean alternativeRoutes;
    private LatLng origen;
    private LatLng destino;
    private String key;
    private TransitMode transitMode;
    private TransitRoutePreference transitRoutePreference;
    private long departureTime;
    private String language;

    /**
     * Copies every builder field, the listener included, into this request and the listener field
     * that AbstractRouting reads.
     */
    private Routing(Builder builder) {
        this.listener = builder.listener;
        this.travelMode = builder.travelMode;
        this.alternativeRoutes = builder.alternativeRoutes;
        this.origen = builder.origen;
        this.destino = builder.destino;
        this.key = builder.key;
        this.transitMode = builder.transitMode;
        this.transitRoutePreference = builder.transitRoutePreference;
        this.departureTime = builder.departureTime;
        this.language = builder.language;
    }

    @Override
    protected String construirUrl() {
        // Coordinates are written as "lat,lng" using Java's double text, for example
        // 43.3204,-1.9806; appendQueryParameter percent-encodes the comma.
        Uri.Builder uri = Uri.parse(System.getProperty("directions.url", URL_DIRECCIONES)).buildUpon()
                .appendQueryParameter("origin", origen.latitude + "," + origen.longitude)
                .appendQueryParameter("destination", destino.latitude + "," + destino.longitude)
                .appendQueryParameter("mode", travelMode.valor);
        // A null enum, a zero departure time, or a null language or key leaves that parameter out
        // of the URL.
        if (transitMode != null) {
            uri.appendQueryParameter("transit_mode", transitMode.valor);
        }
        if (transitRoutePreference != null) {
            uri.appendQueryParameter("transit_routing_preference", transitRoutePreference.valor);
        }
        if (departureTime != 0) {
            uri.appendQueryParameter("departure_time", String.valueOf(departureTime));
        }
        if (language != null) {
            uri.appendQueryParameter("language", language);
        }
        if (key != null) {
            uri.appendQueryParameter("key", key);
        }
        // Always sent, as "true" or "false"; it is false unless alternativeRoutes(true) was
        // called.
        uri.appendQueryParameter("alternatives", String.valueOf(alternativeRoutes));
        return uri.build().toString();
    }

    public static class Builder {

        private RoutingListener listener;
        /**
         * Defaults are transit mode, no alternatives and departure time 0; TRANSIT is the only
         * travel mode the enum defines.
         */
        private TravelMode travelMode = TravelMode.TRANSIT;
        private boolean alternativeRoutes;
        private LatLng origen;
        private LatLng destino;
        private String key;
        private TransitMode transitMode;
        private TransitRoutePreference transitRoutePreference;
        private long departureTime;
        private String language;

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder alternativeRoutes(boolean alternativeRoutes) {
            this.alternativeRoutes = alternativeRoutes;
            return this;
        }

        /**
         * Both points must be non-null before execute, because construirUrl reads their latitude
         * and longitude.
         */
        public Builder waypoints(LatLng origen, LatLng destino) {
            this.origen = origen;
            this.destino = destino;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder transitMode(TransitMode transitMode) {
            this.transitMode = transitMode;
            return this;
        }

        public Builder transitRoutePreference(TransitRoutePreference transitRoutePreference) {
            this.transitRoutePreference = transitRoutePreference;
            return this;
        }

        /**
         * Seconds since the epoch; 0 leaves the departure time out of the request.
         */
        public Builder departureTime(long departureTime) {
            this.departureTime = departureTime;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
