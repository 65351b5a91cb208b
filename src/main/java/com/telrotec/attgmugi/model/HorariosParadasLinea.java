/*
 * Holds the timetable of one line at one stop, identified by route_id, stop_id and agency_id, with
 * separate strings for laborales, sabados and festivos plus a stop_rel value. It only stores and
 * returns values.
 */
package com.telrotec.attgmugi.model;

public class HorariosParadasLinea {

    private String route_id;
    private String stop_id;
    /**
     * Each day-type field holds a single string as supplied. Nothing here splits it into
     * individual times, and unset fields stay null.
     */
    private String laborales;
    private String sabados;
    private String festivos;
    private String stop_rel;
    private String agency_id;

    public String getLaborales() {
        return laborales;
    }

    public void setLaborales(String laborales) {
        this.laborales = laborales;
    }

    public String getSabados() {
        return sabados;
    }

    public void setSabados(String sabados) {
        this.sabados = sabados;
    }

    public String getFestivos() {
        return festivos;
    }

    public void setFestivos(String festivos) {
        this.festivos = festivos;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getStop_id() {
        return stop_id;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public String getStop_rel() {
        return stop_rel;
    }

    public void setStop_rel(String stop_rel) {
        this.stop_rel = stop_rel;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }
}
