package com.telrotec.attgmugi.model;

/**
 * One stop as the web service sends it. stop_rel identifies the stop; the coordinates stay strings.
 */
public class Parada {

    private String stop_rel;
    private String stop_name;
    private String stop_desc;
    private String stop_lat;
    private String stop_lon;
    private String tipotransporte;

    public String getStop_rel() {
        return stop_rel;
    }

    public String getStop_name() {
        return stop_name;
    }

    public String getStop_desc() {
        return stop_desc;
    }

    public String getStop_lat() {
        return stop_lat;
    }

    public String getStop_lon() {
        return stop_lon;
    }

    public String getTipotransporte() {
        return tipotransporte;
    }
}
