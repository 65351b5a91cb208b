package com.telrotec.attgmugi.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.ParadasTripArrayAdapter;
import com.telrotec.attgmugi.model.ParadaTrip;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link ListFragment} subclass.
 * Use the {@link ParadasTripFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParadasTripFragment extends ListFragment {

    private static final String TAG = ParadasTripFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String LINEAS_TRIP = "lineas_trip";
    private static final String TIEMPO = "tiempo";
    private static final String NOMBRE_PARADA = "nombre_parada";


    /**
     * Filled from the arguments in onCreate; stays null when the fragment was created without
     * arguments, and the adapter is then built on null.
     */
    private List<ParadaTrip> paradaTripList;
    private String tiempo;
    private String nombreParada;
    private ParadasTripArrayAdapter adapter;



    private OnFragmentParadasTripInteractionListener mListener;

    public ParadasTripFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param lineaTripList Lista de paradas y tiempos de LineaTrip
     * @param tiempo Tiempo hasta la llegada del autobus
     * @param nombreParada Nombre de la parada
     * @return A new instance of fragment ParadasTripFragment.
     */
    public static ParadasTripFragment newInstance(ArrayList<ParadaTrip> lineaTripList, String tiempo, String nombreParada) {
        // Values travel in the arguments Bundle, not in fields, so they are restored when the
        // system recreates the fragment through the empty constructor.
        ParadasTripFragment fragment = new ParadasTripFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(LINEAS_TRIP, lineaTripList);
        args.putString(TIEMPO, tiempo);
        args.putString(NOMBRE_PARADA, nombreParada);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null and the header text shows "null" for the
        // stop name and time.
        if (getArguments() != null) {
            paradaTripList = getArguments().getParcelableArrayList(LINEAS_TRIP);
            tiempo = getArguments().getString(TIEMPO);
            nombreParada = getArguments().getString(NOMBRE_PARADA);
        }

        // The list adapter is set in onCreate, before any view exists, so the list depends only on
        // the arguments and not on the inflated layout.
        fillData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_paradas_trip, container, false);

        Button bCerrar = (Button)rootView.findViewById(R.id.boton_cerrar);
        TextView datosTrip = (TextView)rootView.findViewById(R.id.datos_trip);

        // mListener is set in onAttach and cleared in onDetach, so a click only reaches the
        // activity while the fragment is attached.
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentParadasTripInteraction();
            }
        });

        String textoAutobusEn = getContext().getResources().getString(R.string.autobus_en);
        String textoParada = getContext().getResources().getString(R.string.parada);

        // Builds the header as "<parada>: <name>, <autobus_en> <tiempo>", for example "Parada:
        // Plaza, autobus en 5 min" with the app's strings.
        datosTrip.setText(textoParada + ": " + nombreParada + ", " + textoAutobusEn + " " + tiempo);


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time, so a host activity that lacks the interface crashes here
            // rather than on the first close click.
            mListener = (OnFragmentParadasTripInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment does not keep the activity alive.
        mListener = null;
    }

    /**
     * getContext() is used here during onCreate, which runs after onAttach, so the context is
     * available.
     */
    private void fillData() {
          adapter = new ParadasTripArrayAdapter(getContext(), paradaTripList);
          setListAdapter(adapter);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentParadasTripInteractionListener {
        /**
         * Called when the close button is pressed; the host decides how to dismiss the fragment.
         */
        void onFragmentParadasTripInteraction();
    }

}
