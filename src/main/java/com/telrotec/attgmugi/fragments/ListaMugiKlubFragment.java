/*
 * Fetches the club items from the web service in the device language, groups them by main category
 * and shows the groups in a RecyclerView, passing row taps on to the hosting activity. onCreate
 * builds the Retrofit client and starts the request at once, so the response can arrive before or
 * after onCreateView has made the list; both paths build the list from the shared adapter field.
 * The fetched list is kept in miMugiKlubs for onSaveInstanceState. After a restore, onCreateView
 * rebuilds the adapter from the saved rows while a new request is still running. onAttach requires
 * the activity to implement OnFragmentInteractionListener, and onDetach drops it and cancels the
 * request.
 */
package com.telrotec.attgmugi.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.MugiKlubListAdapter;
import com.telrotec.attgmugi.adapters.MugiKlubRowAdapter;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.model.MugiKlub;
import com.telrotec.attgmugi.utils.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This fragment displays items in a {@link RecyclerView}
 */
public class ListaMugiKlubFragment extends Fragment implements MugiKlubRowAdapter.RecyclerViewClickListener {

    private static final String TAG = ListaMugiKlubFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private MugiKlubListAdapter adapter;
    /**
     * Raw list from the last response that had a body, kept only to be written to the state
     * bundle; null until such a response arrives.
     */
    private ArrayList<MugiKlub> miMugiKlubs;
    private ProgressDialog progressDialog;
    private MugiApi mugiapi;
    /**
     * Pending request, kept so onDetach can cancel it.
     */
    private Call<List<MugiKlub>> llamada;
    /**
     * Set to this fragment in onCreate and handed to each adapter, so row taps come back to
     * recyclerViewListClicked.
     */
    private MugiKlubRowAdapter.RecyclerViewClickListener mugiListener;

    private OnFragmentInteractionListener mListener;


    public ListaMugiKlubFragment() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(MugiKlub mugiKlub);
    }

    // Metodo factoria para pasar los argumentos al Fragment
    public static ListaMugiKlubFragment newInstance() {
        ListaMugiKlubFragment fragment = new ListaMugiKlubFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BODY logs the headers and full bodies of each request and response.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(logInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpBuilder.build())
                .build();

        // MugiApi's relative paths resolve against Constants.API, given as the base URL above.
        mugiapi = retrofit.create(MugiApi.class);

        mugiListener = this;
        // Needs mugiapi and an attached context, so it must stay after retrofit.create; onCreate
        // runs after onAttach, so getContext() is set here.
        getActualidad();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_lista_mugi_klub, container, false);

        // Reference RecyclerView
        recyclerView = view.findViewById(R.id.cardlist);
        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        // Calling the recyclerView layout is different from a listView
        LinearLayoutManager layoutManager = new
                LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // refering state
        if (savedInstanceState != null) {
            // Some data was there, so we have to set our adapter with it
            ArrayList<MugiKlub> miEventos = savedInstanceState.getParcelableArrayList("miMugiklubs");
            // Rows restored from onSaveInstanceState are shown at once; the request started in
            // onCreate replaces this adapter when it answers.
            if (miEventos != null) {
                adapter = new MugiKlubListAdapter(getMultiLista(miEventos), mugiListener);
            }
        }
        // set adapter on recyclerview
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity lacking the interface fails here at attach time, and the rethrown cast
            // error names that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The waiting dialog and a request still pending go with the fragment.
        progressDialog.dismiss();
        llamada.cancel();
    }

    @Override
    public void recyclerViewListClicked(MugiKlub mugiKlub) {
        // encapsulando en el listener
        Log.i(TAG, "objeto pulsado " + mugiKlub.getTitle());
        // mListener is null after onDetach, so a tap arriving then is only logged.
        if (mListener != null) {
            mListener.onFragmentInteraction(mugiKlub);
        }

    }

    private void getActualidad(){

        progressDialog = ProgressDialog
                .show(getContext(), getResources().getString(R.string.espere),
                        getResources().getString(R.string.obteniendo_eventos), true);

        // The language code of the current locale, such as "es", is sent so the items come back in
        // that language.
        llamada = mugiapi.getActualidad(getContext().getResources().getConfiguration().locale.getLanguage());
        llamada.enqueue(new Callback<List<MugiKlub>>() {
            @Override
            public void onResponse(Call<List<MugiKlub>> call, Response<List<MugiKlub>> response) {

                // With Retrofit, body() is null when the response is not successful, which leads
                // to the error toast below.
                List<MugiKlub> mugislist = response.body();

                // Closed before either outcome, so neither branch leaves the dialog showing.
                progressDialog.dismiss();

                if (mugislist != null) {
                    // The cast lets the same list go to putParcelableArrayList, which takes an
                    // ArrayList.
                    miMugiKlubs = (ArrayList<MugiKlub>) mugislist;
                    adapter = new MugiKlubListAdapter(getMultiLista(mugislist), mugiListener);
                    // Without a view yet, as for a list restored behind its detail, onCreateView
                    // sets the adapter later.
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    // Reached when the call completed but no list came back; a call that failed to
                    // complete goes to onFailure instead.
                    Toast.makeText(getContext(), R.string.error_BD, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<List<MugiKlub>> call, Throwable t) {

                // Cancelled in onDetach: the fragment has no context left to show anything.
                if (call.isCanceled()) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
                Log.wtf(TAG, "Error del WS " + t.getMessage());
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the fragment's state here
        outState.putParcelableArrayList("miMugiklubs", miMugiKlubs);
        super.onSaveInstanceState(outState);
    }

    /**
     * Buckets items by getCategoria_principal into five lists; a category other than the five
     * strings matched below (case-sensitive) drops the item.
     */
    private HashMap<Integer, List<MugiKlub>> getMultiLista(List<MugiKlub> lista){
        List<MugiKlub> sorteoslista = new ArrayList<>();
        List<MugiKlub> concursoslista = new ArrayList<>();
        List<MugiKlub> beneficioslista = new ArrayList<>();
        List<MugiKlub> agendalista = new ArrayList<>();
        List<MugiKlub> opinalista = new ArrayList<>();

        for(MugiKlub item : lista){
            switch (item.getCategoria_principal()) {
                case "sorteos":
                    sorteoslista.add(item);
                    break;
                case "concursos":
                    concursoslista.add(item);
                    break;
                case "beneficios":
                    beneficioslista.add(item);
                    break;
                case "agenda":
                    agendalista.add(item);
                    break;
                case "opina":
                    opinalista.add(item);
                    break;
            }
        }

        HashMap<Integer, List<MugiKlub>> listaMulti = new HashMap<>();

        // Only non-empty categories get a key, numbered consecutively
        int contador = 0;
        // Keys follow this order (sorteos, agenda, beneficios, concursos, opina), not the switch
        // order: with items only in agenda and opina, agenda gets key 0 and opina key 1.
        if(sorteoslista.size() > 0){
            listaMulti.put(contador++, sorteoslista);
        }
        if( agendalista.size() > 0){
            listaMulti.put(contador++, agendalista);
        }
        if(beneficioslista.size() > 0){
            listaMulti.put(contador++, beneficioslista);
        }
        if( concursoslista.size() > 0){
            listaMulti.put(contador++, concursoslista);
        }
        if(opinalista.size() > 0){
            listaMulti.put(contador++, opinalista);
        }

        // An empty input list gives an empty map.
        return listaMulti;
    }

}
