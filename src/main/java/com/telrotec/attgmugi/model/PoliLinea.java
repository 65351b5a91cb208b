package com.telrotec.attgmugi.model;

/**
 * One point of a trip's shape; the coordinates arrive as strings and callers parse them.
 */
public class PoliLinea {

    private String shape_pt_lat;
    private String shape_pt_lon;

    public String getShape_pt_lat() {
        return shape_pt_lat;
    }

    public String getShape_pt_lon() {
        return shape_pt_lon;
    }
}
