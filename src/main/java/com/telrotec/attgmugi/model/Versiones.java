/*
 * Tracks five table values (lineas, paradas, rutas, horarios, paradalinea) and moves them to and
 * from one pipe-separated string, so the set can be stored as a single text value and later
 * compared field by field. getStringFromVersiones and getVersionesPreferences use the same fixed
 * order, and compareVersiones and sonVersionesIguales check the fields in that order too.
 */
package com.telrotec.attgmugi.model;

public class Versiones {

    private static final String TAG = Versiones.class.getSimpleName();

    /**
     * All five start as empty strings rather than null, so the equals calls in the comparison
     * methods do not throw on a fresh object.
     */
    public Versiones() {
        fecha_tabla_lineas = "";
        fecha_tabla_paradas = "";
        fecha_tabla_rutas = "";
        fecha_tabla_horarios = "";
        fecha_tabla_paradalinea = "";
    }

    public String getFecha_tabla_lineas() {
        return fecha_tabla_lineas;
    }

    public void setFecha_tabla_lineas(String fecha_tabla_lineas) {
        this.fecha_tabla_lineas = fecha_tabla_lineas;
    }

    public String getFecha_tabla_paradas() {
        return fecha_tabla_paradas;
    }

    public void setFecha_tabla_paradas(String fecha_tabla_paradas) {
        this.fecha_tabla_paradas = fecha_tabla_paradas;
    }

    public String getFecha_tabla_rutas() {
        return fecha_tabla_rutas;
    }

    public void setFecha_tabla_rutas(String fecha_tabla_rutas) {
        this.fecha_tabla_rutas = fecha_tabla_rutas;
    }

    public String getFecha_tabla_horarios() {
        return fecha_tabla_horarios;
    }

    public void setFecha_tabla_horarios(String fecha_tabla_horarios) {
        this.fecha_tabla_horarios = fecha_tabla_horarios;
    }

    public String getFecha_tabla_paradalinea() {
        return fecha_tabla_paradalinea;
    }

    public void setFecha_tabla_paradalinea(String fecha_tabla_paradalinea) {
        this.fecha_tabla_paradalinea = fecha_tabla_paradalinea;
    }

    public String getStringFromVersiones() {
        // Joins the fields in fixed order with "|", so a, b, c, d, e gives "a|b|c|d|e". A null
        // field becomes the text "null", and a value that contains "|" shifts the later fields
        // when the string is parsed back.
        String versionesString;
        versionesString = this.getFecha_tabla_lineas() + "|"
                + this.getFecha_tabla_paradas() + "|"
                + this.getFecha_tabla_rutas() + "|"
                + this.getFecha_tabla_horarios() + "|"
                + this.getFecha_tabla_paradalinea();
        return versionesString;
    }

    /**
     * Inverse of getStringFromVersiones. Empty fields are kept, so "a||c|d|e" gives an empty
     * paradas value. Fewer than five values throws ArrayIndexOutOfBoundsException, and a null
     * argument throws NullPointerException.
     */
    public static Versiones getVersionesPreferences(String xml2Parse) {
        Versiones versiones = new Versiones();
        // The limit of -1 keeps trailing empty strings, so "a|b|c|d|" still gives five values,
        // with an empty last one.
        String[] st = xml2Parse.split("\\|", -1);
        versiones.setFecha_tabla_lineas(st[0]);
        versiones.setFecha_tabla_paradas(st[1]);
        versiones.setFecha_tabla_rutas(st[2]);
        versiones.setFecha_tabla_horarios(st[3]);
        versiones.setFecha_tabla_paradalinea(st[4]);
        return versiones;
    }

    /**
     * Returns five flags in the serialised order: 1 where this object's value differs from
     * versQuery's and 0 where they match. For example, "a|b|c|d|e" against "a|x|c|d|e" gives
     * {0,1,0,0,0}. A null field on this object throws NullPointerException, while a null field on
     * versQuery just counts as different.
     */
    public int[] compareVersiones(Versiones versQuery) {
        int[] list2Return = new int[]{0, 0, 0, 0, 0};
        for (int i = 0; i < list2Return.length; i++) {
            list2Return[i] = 0;
        }
        if (!this.getFecha_tabla_lineas().equals(versQuery.getFecha_tabla_lineas())) {
            list2Return[0] = 1;
        }
        if (!this.getFecha_tabla_paradas().equals(versQuery.getFecha_tabla_paradas())) {
            list2Return[1] = 1;
        }
        if (!this.getFecha_tabla_rutas().equals(versQuery.getFecha_tabla_rutas()) ) {
            list2Return[2] = 1;
        }
        if (!this.getFecha_tabla_horarios().equals(versQuery.getFecha_tabla_horarios())) {
            list2Return[3] = 1;
        }
        if (!this.getFecha_tabla_paradalinea().equals(versQuery.getFecha_tabla_paradalinea())) {
            list2Return[4] = 1;
        }
        return list2Return;
    }

    /**
     * True only when all five values are equal, which is the same case where compareVersiones
     * returns all zeros. It returns false at the first difference it finds.
     */
    public boolean sonVersionesIguales(Versiones versQuery) {
        if(!this.getFecha_tabla_lineas().equals(versQuery.getFecha_tabla_lineas())) {
            return false;
        }
        if (!this.getFecha_tabla_paradas().equals(versQuery.getFecha_tabla_paradas())) {
            return false;
        }
        if (!this.getFecha_tabla_rutas().equals(versQuery.getFecha_tabla_rutas()) ) {
            return false;
        }
        if (!this.getFecha_tabla_horarios().equals(versQuery.getFecha_tabla_horarios())) {
            return false;
        }
        if (!this.getFecha_tabla_paradalinea().equals(versQuery.getFecha_tabla_paradalinea())) {
            return false;
        }

        return true;
    }

    private String fecha_tabla_lineas;
    private String fecha_tabla_paradas;
    private String fecha_tabla_rutas;
    private String fecha_tabla_horarios;
    private String fecha_tabla_paradalinea;
}
