/*
 * Holds arrival information for one line: its id, its short and long names, two estimated times,
 * two real times, the transport type and the agency. Every value is a String with a plain getter
 * and setter, so numbers are neither parsed nor checked here, and any field never set reads back
 * as null.
 */
package com.telrotec.attgmugi.model;

public class LineaOnline {

    private String linea_id;
    private String linea_short_name;
    private String linea_long_name;
    /**
     * The _1 and _2 estimated and real slots are independent strings. Nothing here ties a _1 slot
     * to its _2 slot or requires both to be filled.
     */
    private String tiempo_estimado_1;
    private String tiempo_estimado_2;
    private String tiempo_real_1;
    private String tiempo_real_2;
    /**
     * transporte and agency_id have their setters at the end of the class, unlike the other
     * fields.
     */
    private String transporte;
    private String agency_id;

    public void setLinea_id(String linea_id) {
        this.linea_id = linea_id;
    }

    public void setLinea_short_name(String linea_short_name) {
        this.linea_short_name = linea_short_name;
    }

    public void setLinea_long_name(String linea_long_name) {
        this.linea_long_name = linea_long_name;
    }

    public void setTiempo_estimado_1(String tiempo_estimado_1) {
        this.tiempo_estimado_1 = tiempo_estimado_1;
    }

    public void setTiempo_estimado_2(String tiempo_estimado_2) {
        this.tiempo_estimado_2 = tiempo_estimado_2;
    }

    public void setTiempo_real_1(String tiempo_real_1) {
        this.tiempo_real_1 = tiempo_real_1;
    }

    public void setTiempo_real_2(String tiempo_real_2) {
        this.tiempo_real_2 = tiempo_real_2;
    }

    public String getLinea_id() {
        return linea_id;
    }

    public String getLinea_short_name() {
        return linea_short_name;
    }

    public String getLinea_long_name() {
        return linea_long_name;
    }

    public String getTiempo_estimado_1() {
        return tiempo_estimado_1;
    }

    public String getTiempo_estimado_2() {
        return tiempo_estimado_2;
    }

    public String getTiempo_real_1() {
        return tiempo_real_1;
    }

    public String getTiempo_real_2() {
        return tiempo_real_2;
    }

    public String getTransporte() {
        return transporte;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }

    public void setTransporte(String transporte) {
        this.transporte = transporte;
    }
}
