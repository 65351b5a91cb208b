/*
 * Holds one line's timetable summary as plain strings: a first departure, a frequency and a
 * stop_rel value for each of the three day types (laboral, sabado, festivo), plus the route_id,
 * ida and agency_id values. There are only getters and setters with no parsing or validation, so
 * the format of the times and frequencies is whatever the code filling it supplies, and any field
 * left unset reads back as null.
 */
package com.telrotec.attgmugi.model;

public class HorariosLinea {

    private String route_id;
    /**
     * First-departure value for each day type, stored as text exactly as received.
     */
    private String primero_laboral;
    private String primero_sabado;
    private String primero_festivo;
    /**
     * Frequency for each day type, also text; nothing here converts it to a number or checks that
     * it is positive.
     */
    private String frecuencia_laboral;
    private String frecuencia_sabado;
    private String frecuencia_festivo;
    /**
     * One stop_rel value per day type, kept apart so each day type can carry its own value.
     */
    private String stop_rel_laboral;
    private String stop_rel_sabado;
    private String stop_rel_festivo;
    /**
     * ida is a String rather than a boolean, so its encoding is set by the data source, not by
     * this class.
     */
    private String ida;
    private String agency_id;

    public String getPrimero_laboral() {
        return primero_laboral;
    }

    public void setPrimero_laboral(String primero_laboral) {
        this.primero_laboral = primero_laboral;
    }

    public String getPrimero_sabado() {
        return primero_sabado;
    }

    public void setPrimero_sabado(String primero_sabado) {
        this.primero_sabado = primero_sabado;
    }

    public String getPrimero_festivo() {
        return primero_festivo;
    }

    public void setPrimero_festivo(String primero_festivo) {
        this.primero_festivo = primero_festivo;
    }

    public String getFrecuencia_laboral() {
        return frecuencia_laboral;
    }

    public void setFrecuencia_laboral(String frecuencia_laboral) {
        this.frecuencia_laboral = frecuencia_laboral;
    }

    public String getFrecuencia_sabado() {
        return frecuencia_sabado;
    }

    public void setFrecuencia_sabado(String frecuencia_sabado) {
        this.frecuencia_sabado = frecuencia_sabado;
    }

    public String getFrecuencia_festivo() {
        return frecuencia_festivo;
    }

    public void setFrecuencia_festivo(String frecuencia_festivo) {
        this.frecuencia_festivo = frecuencia_festivo;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getIda() {
        return ida;
    }

    public void setIda(String ida) {
        this.ida = ida;
    }

    public String getStop_rel_laboral() {
        return stop_rel_laboral;
    }

    public void setStop_rel_laboral(String stop_rel_laboral) {
        this.stop_rel_laboral = stop_rel_laboral;
    }

    public String getStop_rel_sabado() {
        return stop_rel_sabado;
    }

    public void setStop_rel_sabado(String stop_rel_sabado) {
        this.stop_rel_sabado = stop_rel_sabado;
    }

    public String getStop_rel_festivo() {
        return stop_rel_festivo;
    }

    public void setStop_rel_festivo(String stop_rel_festivo) {
        this.stop_rel_festivo = stop_rel_festivo;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }
}
