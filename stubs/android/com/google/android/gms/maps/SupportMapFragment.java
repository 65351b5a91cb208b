// Stand-in for Google Play services' maps client: SupportMapFragment, an androidx Fragment whose view
// is the plain map view; getMapAsync hands its GoogleMap to the callback on the main thread once the
// view exists. The map (markers, lines, camera) outlives a re-created view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();
    private final ArrayList<OnMapReadyCallback> pendientes = new ArrayList<>();
    private final Handler principal = new Handler(Looper.getMainLooper());

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VistaMapa vista = new VistaMapa(inflater.getContext(), mapa);
        mapa.vista = vista;
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pendientes) {
            avisar(callback);
        }
        pendientes.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapa.vista = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            avisar(callback);
        } else {
            pendientes.add(callback);
        }
    }

    private void avisar(final OnMapReadyCallback callback) {
        principal.post(new Runnable() {
            @Override
            public void run() {
                // The view may have gone before the post ran: wait for the next one.
                if (getView() != null) {
                    callback.onMapReady(mapa);
                } else {
                    pendientes.add(callback);
                }
            }
        });
    }
}
