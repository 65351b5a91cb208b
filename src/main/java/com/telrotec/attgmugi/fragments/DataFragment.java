/*
 * Retained fragment with no UI that keeps the current Route across activity recreation; setData
 * stores the route and getData returns it.
 */
package com.telrotec.attgmugi.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.telrotec.directions.Route;

import java.util.ArrayList;

public class DataFragment extends Fragment {
    private Route route;
    private ArrayList<Route> misRutas;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, the same object, and so its route, survives a
        // configuration change.
        setRetainInstance(true);
    }

    public void setData (Route rutaActual) {
        route = rutaActual;
    }

    public Route getData() {
        return route;
    }

}
