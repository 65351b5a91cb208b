package com.telrotec.attgmugi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.RutaAdapter;
import com.telrotec.directions.Route;
import com.telrotec.directions.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class RutasFragment extends Fragment implements RutaAdapter.rutaRecyclerViewClickListener {

    private static final String TAG = RutasFragment.class.getSimpleName();
    private static final String RUTAS = "rutas";

    private OnRutasFragmentInteractionListener mListener;

    /**
     * Holds the routes already reordered by reordenarRutas, and the adapter shows them in that
     * order.
     */
    private ArrayList<Route> mRutas;

    private RutaAdapter adapter= null;
    private RecyclerView recyclerView;

    public static RutasFragment newInstance(ArrayList<Route> rutas) {
        RutasFragment fragment = new RutasFragment();
        Bundle args = new Bundle();

        args.putParcelableArrayList(RUTAS, rutas);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rutas_new, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.cardlist);

        // Item changes do not resize the RecyclerView itself, which lets it skip a relayout on
        // adapter updates.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // mRutas is null when there were no arguments; the adapter receives it as is.
        adapter = new RutaAdapter(mRutas, this);
        recyclerView.setAdapter(adapter);





        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRutas = getArguments().getParcelableArrayList(RUTAS);
            // Reordering happens once, in onCreate, so the adapter built later in onCreateView
            // sees the final order.
            mRutas=reordenarRutas(mRutas);
        }
    }

    /**
     * Returns the first visible child row, which can differ from adapter position 0 after
     * scrolling, or null before the view exists or when the list is empty.
     */
    public View getPrimerItem() {
        if (recyclerView != null) {
            return recyclerView.getChildAt(0);
        }
        return null;
    }

    /**
     * Assumes a non-empty list, because get(0) throws on an empty one. The route at index 0 is
     * taken as the fastest. Returns the same list when nothing moves, or a new list with the
     * chosen route first.
     */
    private ArrayList<Route> reordenarRutas(ArrayList<Route> aReordenar) {
        double afin = 1.5; //Si la ruta con autobus de DBUS dura menos de afin veces lo que la primera del listado, se pone primero en el listado
        int timeMasTiempoBajo;


        //Si la ruta del mejor tiempo ya tiene autobus de DBUS, porque es la ruta optima,
        // entonces no se reordena la
        //lista, se devuelve la lista tal cual
        List<Segment> tramos=aReordenar.get(0).getSegments();
        // Reference duration for the 1.5 factor. For example, with a first route of 1000, any DBUS
        // route under 1500 qualifies.
        timeMasTiempoBajo=aReordenar.get(0).getDurationValue();
        for (Segment tramo: tramos) {
            // The segment-count check sits inside the loop but only depends on the route, so a
            // first route of 4 or more segments never stops the search here.
            if ((tramos.size()<4)&&(tramo.getTravel_mode().equals("TRANSIT")))  {//Si tiene menos de 4 tramos
                // The agency comparison is case-insensitive because of toUpperCase; a TRANSIT
                // segment with null transit details or agency would throw.
                if (tramo.getDetalleTransito().getAgencia().toUpperCase().equals("DBUS")) {//Si uno de los tramos es un tramo de autobus de DBUS...
                    Log.i(TAG, "Autobus de DBUS");
                    return aReordenar;
                }
            }
        }

        //Si no es la ruta óptima, pero existe otra con autobus de DBUS,
        // que no es demasiado mas larga, entonces ponerla primera
        for (Route ruta : aReordenar) {
            tramos = ruta.getSegments();
            if (tramos.size()<4) {//si la ruta está compuesta por menos de 4 tramos
            int tiempo=ruta.getDurationValue();
            for (Segment tramo: tramos) {
                if (tramo.getTravel_mode().equals("TRANSIT")) {
                    if (tramo.getDetalleTransito().getAgencia().toUpperCase().equals("DBUS")) { //Si uno de los tramos es un tramo de autobus de DBUS...
                        Log.i(TAG, "Autobus de DBUS en el listado");

                        // This is a strict comparison, so a route of exactly 1.5 times the
                        // reference duration is not promoted.
                        if (timeMasTiempoBajo * afin > tiempo) { //Es peor que la mas óptima pero no demasiado mala
                            Log.i(TAG, "reordeno");
                            //La pongo en la cima del listado
                            ArrayList<Route> auxiliar = new ArrayList<>();
                            auxiliar.add(0, ruta);
                            // Removing the route while iterating the outer loop is safe only
                            // because the method returns straight after, without advancing the
                            // iterator.
                            aReordenar.remove(ruta);
                            for (Route ruta2 : aReordenar) {
                                auxiliar.add(ruta2);
                            }
                            return auxiliar;
                        }
                    }
                }
            }
            }
        }
        return aReordenar;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike ParadasTripFragment, this fails with a RuntimeException rather than a
        // ClassCastException when the host lacks the interface.
        if (context instanceof OnRutasFragmentInteractionListener) {
            mListener = (OnRutasFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRutasFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void rutaRecyclerViewListClicked() {
        // Forwards the adapter's item click to the host activity. mListener is null after
        // onDetach.
        mListener.onRutasFragmentInteraction();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnRutasFragmentInteractionListener {

        public void onRutasFragmentInteraction();
    }

}
