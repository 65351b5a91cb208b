package com.telrotec.attgmugi.model;

/**
 * One line of the network as the web service sends it; every value is kept as the string that
 * arrives, nocturno included ("true" or "false").
 */
public class Linea {

    private String route_id;
    private String route_short_name;
    private String route_long_name;
    private String nocturno;
    private String agency_id;
    private String agency_name;
    private String nombre_cartel;
    private String transporte;

    public String getRoute_id() {
        return route_id;
    }

    public String getRoute_short_name() {
        return route_short_name;
    }

    public String getRoute_long_name() {
        return route_long_name;
    }

    public String getNocturno() {
        return nocturno;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public String getNombre_cartel() {
        return nombre_cartel;
    }

    public String getTransporte() {
        return transporte;
    }
}
