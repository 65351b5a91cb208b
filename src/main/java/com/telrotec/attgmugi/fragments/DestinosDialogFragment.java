/*
 * Dialog listing the routes (Recorridos) of one line, identified by an agency id and a route id.
 * newInstance packs an initial list and both ids into the arguments. onCreate reads them back and
 * builds a Retrofit MugiApi client, and onCreateView shows the initial list. getDestinos can
 * replace that list with one fetched from the server, closing the dialog when none come back.
 * Tapping a route sends it, together with the two ids, to the activity, which must implement
 * OnDestinosDialogFragmentInteractionListener.
 */
package com.telrotec.attgmugi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.DestinosDialogFragmentArrayAdapter;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.model.Recorridos;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A dialog that shows the list of routes (recorridos) of a line.
 * <p/>
 * The activity needs to implement {@link DestinosDialogFragment.OnDestinosDialogFragmentInteractionListener}.
 */
public class DestinosDialogFragment extends DialogFragment implements DestinosDialogFragmentArrayAdapter.ListViewClickListener {
    private static final String TAG= DestinosDialogFragment.class.getSimpleName();
    private DestinosDialogFragmentArrayAdapter adapter;
    private List<Recorridos> recorridos;
    private Context context;
    private MugiApi mugiapi;
    private OnDestinosDialogFragmentInteractionListener listener;
    /**
     * Holds this fragment as the adapter's click callback, so taps on the list come back to
     * listViewListClicked.
     */
    private DestinosDialogFragmentArrayAdapter.ListViewClickListener dialogListener;
    private ListView listView;
    private String operador,ruta;

    private static final String AGENCY_ID = "agency_id";
    private static final String ROUTE_ID = "route_id";
    private static final String LISTA="lista";



    public static DestinosDialogFragment newInstance(ArrayList<Recorridos> list,String agency_id,String route_id) {
        final DestinosDialogFragment fragment = new DestinosDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(LISTA, list);
        args.putString(AGENCY_ID,agency_id);
        args.putString(ROUTE_ID,route_id);
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar; its look comes from R.style.DialogStyle.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);

        if (getArguments() != null) {
            operador = getArguments().getString(AGENCY_ID);
            ruta = getArguments().getString(ROUTE_ID);
            recorridos = getArguments().getParcelableArrayList(LISTA);
        }

        dialogListener=this;
        // The context is cached here and reused by the callbacks in getDestinos to build the
        // adapter and show the Toast.
        context=getContext();
        // One client is built per fragment against Constants.API, with Gson turning the JSON
        // response into Recorridos objects.
        mugiapi = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MugiApi.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_destinos_dialog, container, false);

        listView = (ListView) view.findViewById(R.id.list);

            // Starts from the list given to newInstance, which stays null if no arguments were
            // set.
            adapter = new DestinosDialogFragmentArrayAdapter(context, recorridos,dialogListener);
            listView.setAdapter(adapter);
        return view;
    }


    @Override
    public void listViewListClicked(Recorridos iconoPulsado) {
        Log.i(TAG,"parada pulsada" +iconoPulsado.getRecorrido());
        // The ids received in newInstance travel back with the tapped route.
        listener.OnDestinosFragmentInteractionListener(iconoPulsado,operador,ruta);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check runs on attach, so a host that does not implement the interface fails at once
        // with a RuntimeException.
        if (context instanceof OnDestinosDialogFragmentInteractionListener) {
            listener = (OnDestinosDialogFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With listener cleared, the callbacks in getDestinos skip notifying a detached dialog.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    public void getDestinos(String agency_id,String route_id) {
        Log.i(TAG,"agency " + agency_id + " route " + route_id);
        // route_id is passed first and agency_id second, the reverse of this method's own
        // parameters.
        mugiapi.getRecorridosLinea(route_id,agency_id).enqueue(new Callback<List<Recorridos>>() {
            @Override
            public void onResponse(Call<List<Recorridos>> call, Response<List<Recorridos>> response) {
                List<Recorridos> datos = response.body();
                // response.body() is null for an unsuccessful HTTP response, which is taken as no
                // routes.
                if (datos != null && datos.size() > 0) {
                    // A non-empty response replaces the adapter, and with it the list that came
                    // from newInstance.
                    adapter = new DestinosDialogFragmentArrayAdapter(context, datos,dialogListener);
                    listView.setAdapter(adapter);
                } else {
                    // An empty list or none means the line has no routes; the user is told it is
                    // out of service and the dialog closes.
                    Toast.makeText(context,context.getResources().getString(R.string.linea_fuera_servicio),Toast.LENGTH_SHORT).show();
                    dismiss();
                    Log.i(TAG, "sin datos");
                }
                // Runs after either branch, so the activity hears back even when the dialog has
                // just been dismissed.
                if (listener!=null) listener.OnFragmentInitialized();
            }

            @Override
            public void onFailure(Call<List<Recorridos>> call, Throwable t) {
                Log.i(TAG,"Error del WS " + t.getMessage());
                // A network or conversion failure keeps the current list and leaves the dialog
                // open, but still notifies the activity.
                if (listener!=null) listener.OnFragmentInitialized();
            }
        });
    }

    public interface OnDestinosDialogFragmentInteractionListener {
        void OnDestinosFragmentInteractionListener(Recorridos item,String agency_id,String route_id);
        /**
         * Fired when a getDestinos request finishes, whether it returned routes, came back empty
         * or failed, as long as the dialog is still attached.
         */
        void OnFragmentInitialized();
    }
}
