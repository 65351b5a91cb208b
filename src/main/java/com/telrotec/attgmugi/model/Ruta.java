/*
 * Plain holder for one row of seven String values: route_id and stop_id, together with
 * stop_sequence, transporte, stop_rel, agency_id and ida. Every field starts null, and nothing is
 * parsed or checked.
 */
package com.telrotec.attgmugi.model;

public class Ruta {
    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    /**
     * stop_sequence is text, so sorting by it as a String puts "10" before "9". Convert it to a
     * number before ordering by it.
     */
    public String getStop_sequence() {
        return stop_sequence;
    }

    public void setStop_sequence(String stop_sequence) {
        this.stop_sequence = stop_sequence;
    }

    public String getStop_id() {
        return stop_id;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public String getTransporte() {
        return transporte;
    }

    public void setTransporte(String transporte) {
        this.transporte = transporte;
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

    public String getIda() {
        return ida;
    }

    public void setIda(String ida) {
        this.ida = ida;
    }

    private String route_id;
    private String stop_sequence;
    private String stop_id;
    private String transporte;
    private String stop_rel;
    private String agency_id;
    private String ida;

}
