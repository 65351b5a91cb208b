/*
 * Shows the user's saved places as a horizontal strip of icons, together with the profile picture
 * and two show/hide toggles. onCreate starts a loader over
 * MugiContentProvider.CONTENT_URI_MIS_SITIOS and creates the adapter with no cursor. onCreateView
 * wires the views and installs that adapter, and onLoadFinished swaps the loaded cursor in,
 * showing a message when it is empty. The hosting activity must implement both OnButtonPressed and
 * SitioPulsado: taps on the profile area notify the first, and taps on a place icon go to the
 * second.
 */
package com.telrotec.attgmugi.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.MisIconosAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.model.MiSitio;
import com.telrotec.attgmugi.utils.LinearLayoutManager;
import com.telrotec.attgmugi.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class Bottom_Fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MisIconosAdapter.RecyclerViewClickListener {

    private RecyclerView recyclerView;
    private MisIconosAdapter adapter;
    private static final String TAG = Bottom_Fragment.class.getSimpleName();
    private RelativeLayout containerIconos,miEntorno;
    private LinearLayout miEntornoBotones;
    private TextView text_sin_sitios;
    /**
     * Static so that setImageEntorno can reach it without an instance. Only onCreateView assigns
     * it, so setImageEntorno works only after a view has been created.
     */
    static CircleImageView profileImageEntorno;
    private OnButtonPressed mCallback;
    private SitioPulsado sitioPulsadoListener;
    private View view;

    public interface OnButtonPressed {
        public void buttonPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fillData runs before onCreateView, so the adapter already exists when it is set on the
        // RecyclerView, and the loader later feeds its cursor into that same adapter.
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bottom_fragment, container, false);
        miEntorno = (RelativeLayout) view.findViewById(R.id.mi_entorno_layout);
        miEntornoBotones = (LinearLayout) view.findViewById(R.id.mi_entorno_botones_layout);
        profileImageEntorno = (CircleImageView) view.findViewById(R.id.profile_image_entorno);

        recyclerView= (RecyclerView) view.findViewById(R.id.iconolist);
        containerIconos= (RelativeLayout) view.findViewById(R.id.container_lista_iconos);
        ImageButton misiconosButton= (ImageButton) view.findViewById(R.id.missitiosButton);
        text_sin_sitios = (TextView) view.findViewById(R.id.texto_2);

        misiconosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved-places container flips between GONE and VISIBLE. Any state other than
                // GONE, INVISIBLE included, becomes GONE.
                if (containerIconos.getVisibility() == View.GONE) {
                    containerIconos.setVisibility(View.VISIBLE);
                } else {
                    containerIconos.setVisibility(View.GONE);
                }
            }
        });
        //obtenemos la imagen
        Utils.getMyProfileFile(profileImageEntorno,getContext());


        View.OnClickListener miEntornoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is notified on every tap, before the toggle, whether the buttons
                // are about to open or close.
                mCallback.buttonPressed();
                if (miEntornoBotones.getVisibility() == View.GONE) {
                    miEntornoBotones.setVisibility(View.VISIBLE);
                } else {
                    miEntornoBotones.setVisibility(View.GONE);
                }
            }
        };

        miEntorno.setOnClickListener(miEntornoListener);

         /* recylerview stuff*/

        recyclerView.setHasFixedSize(true);

        // horizontal orientation
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        // This layout manager comes from the app's utils package. It is built for horizontal,
        // non-reversed layout.
        recyclerView.setLayoutManager(linearLayoutManager);
        // This is the adapter built in fillData with a null cursor. Items appear once
        // onLoadFinished swaps data in.
        recyclerView.setAdapter(adapter);

        return view;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts run inside one try. If the activity lacks either interface, a new
            // ClassCastException is thrown naming the activity.
            mCallback = (OnButtonPressed) activity;
            sitioPulsadoListener = (SitioPulsado) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement textEntered");
        }
    }


    public static void setImageEntorno (Bitmap mBitmap) {
        profileImageEntorno.setImageBitmap(mBitmap);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // These are the columns requested from the provider. With no selection and no sort order,
        // every saved place comes back in the provider's default order.
        String[] projection = new String[] {
                "_id",
                "address",
                "nombre",
                "tipo_icono",
                "latitud",
                "longitud"
        };

        // Creates a new loader after the initLoader () call
        CursorLoader cursorLoader = new CursorLoader(
                getContext(),
                MugiContentProvider.CONTENT_URI_MIS_SITIOS,
                projection,
                null,
                null,
                null
        );

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor shows the "no places" text, and the adapter still receives that empty
        // cursor below.
        if (data.getCount() == 0) {
            text_sin_sitios.setVisibility(View.VISIBLE);
        } else {
            text_sin_sitios.setVisibility(View.GONE);
        }
        // The loader owns this cursor; the adapter only displays it until the next load or a
        // reset.
        adapter.swapCursor(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the loader is about to close its cursor, so the adapter drops its reference
        // first.
        adapter.swapCursor(null);
    }

    @Override
    public void recyclerViewListClicked(MiSitio iconoPulsado) {
        Log.i(TAG, "icono pulsado");
        // The tapped place is passed unchanged to the activity captured in onAttach.
        sitioPulsadoListener.sitioPulsado(iconoPulsado);
    }

    private void fillData() {
        // Uses loader id 0 with this fragment as the callback. If a loader with id 0 already
        // exists, initLoader reuses it and delivers its last cursor again.
        getLoaderManager().initLoader(0, null, this);
        // specify an adapter
        adapter = new MisIconosAdapter(getContext(), null, this);
    }

    public void setBotonesGone() {
        // Needs onCreateView to have run first, because miEntornoBotones is set there.
        miEntornoBotones.setVisibility(View.GONE);
    }

    public interface SitioPulsado {
        public void sitioPulsado(MiSitio nuevoSitio);
    }

}
