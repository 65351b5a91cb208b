/*
 * Plain holder for one stop's data with two parallel trip groups, filled through setters and read
 * through getters. It is not Parcelable, so it cannot be put into an Intent or Bundle as is. Every
 * value is kept as a String with no parsing or checks, and a new object starts with all fields
 * null until they are set.
 */
package com.telrotec.attgmugi.model;

public class ParadaOnline {




    public void setTrip_id_1(String trip_id_1) {
        this.trip_id_1 = trip_id_1;
    }

    public void setArrival_time_1(String arrival_time_1) {
        this.arrival_time_1 = arrival_time_1;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public void setStop_desc(String stop_desc) {
        this.stop_desc = stop_desc;
    }

    public void setStop_name(String stop_name) {
        this.stop_name = stop_name;
    }

    public void setStop_lat(String stop_lat) {
        this.stop_lat = stop_lat;
    }

    public void setStop_lon(String stop_lon) {
        this.stop_lon = stop_lon;
    }

    public void setDirection_id(String direction_id) {
        this.direction_id = direction_id;
    }

    public void setTrip_id_2(String trip_id_2) {
        this.trip_id_2 = trip_id_2;
    }

    public void setArrival_time_2(String arrival_time_2) {
        this.arrival_time_2 = arrival_time_2;
    }

    public String getTrip_id_1() {
        return trip_id_1;
    }

    public String getArrival_time_1() {
        return arrival_time_1;
    }

    public String getStop_id() {
        return stop_id;
    }

    public String getStop_desc() {
        return stop_desc;
    }

    public String getStop_name() {
        return stop_name;
    }

    public String getStop_lat() {
        return stop_lat;
    }

    public String getStop_lon() {
        return stop_lon;
    }

    public String getDirection_id() {
        return direction_id;
    }

    public String getTrip_id_2() {
        return trip_id_2;
    }

    public String getArrival_time_2() {
        return arrival_time_2;
    }

    public String getStop_rel() {
        return stop_rel;
    }

    public void setStop_rel(String stop_rel) {
        this.stop_rel = stop_rel;
    }

    public String getTiempo_real_1() {
        return tiempo_real_1;
    }

    public void setTiempo_real_1(String tiempo_real_1) {
        this.tiempo_real_1 = tiempo_real_1;
    }

    public String getTiempo_real_2() {
        return tiempo_real_2;
    }

    public void setTiempo_real_2(String tiempo_real_2) {
        this.tiempo_real_2 = tiempo_real_2;
    }

    /**
     * Fields ending in _1 and _2 form two matching groups of trip_id, arrival_time and
     * tiempo_real. Nothing ties a group together, so a caller that fills only some setters leaves
     * the rest of that group, or the whole other group, null.
     */
    private String trip_id_1;
    private String arrival_time_1;
    private String tiempo_real_1;
    private String stop_id;
    private String stop_desc;
    private String stop_name;
    private String stop_lat;
    private String stop_lon;
    private String direction_id;
    private String trip_id_2;
    private String arrival_time_2;
    private String tiempo_real_2;

    /**
     * stop_rel is set separately from the stop_ fields above and stays null unless setStop_rel is
     * called.
     */
    private String stop_rel;
}
