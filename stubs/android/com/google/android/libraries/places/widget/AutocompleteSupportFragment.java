// Stand-in for Google's Places SDK: AutocompleteSupportFragment, the address field. The user types
// an address and confirms it (IME action search/done, Enter, or the search button); the text is
// looked up with Android's Geocoder and the first match goes to the host activity's
// onActivityResult with RESULT_OK and an Intent that Autocomplete.getPlaceFromIntent reads.
// Nothing found: no result, the field keeps its text.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.EntregaResultado;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private static final String TAG = AutocompleteSupportFragment.class.getSimpleName();
    private static final int CODIGO_PETICION = 0x504c;

    private EditText campo;
    private CharSequence hint;
    private CharSequence texto;
    private List<Place.Field> camposPlace = Arrays.asList(Place.Field.values());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.places_autocomplete_fragment, container, false);
        campo = (EditText) vista.findViewById(R.id.places_autocomplete_search_input);
        campo.setHint(hint);
        if (texto != null) {
            campo.setText(texto);
        }
        campo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean intro = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && !intro) {
                    return false;
                }
                // Enter comes as a key down and a key up: the search runs once, on the down.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    buscar();
                }
                return true;
            }
        });
        vista.findViewById(R.id.places_autocomplete_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscar();
            }
        });
        return vista;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (campo != null) {
            campo.setHint(hint);
        }
    }

    public void setText(CharSequence texto) {
        this.texto = texto;
        if (campo != null) {
            campo.setText(texto);
        }
    }

    public void setPlaceFields(List<Place.Field> campos) {
        camposPlace = campos;
    }

    private void buscar() {
        final String consulta = campo.getText().toString().trim();
        final FragmentActivity actividad = getActivity();
        if (consulta.isEmpty() || actividad == null) {
            return;
        }
        final Geocoder geocoder = new Geocoder(actividad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Geocoder is asked for one match, which is taken as the choice; the Places SDK field
            // lists predictions as the user types and lets the user pick one.
            geocoder.getFromLocationName(consulta, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> direcciones) {
                    entregar(actividad, consulta, direcciones);
                }

                @Override
                public void onError(String mensaje) {
                    // A failed lookup is only logged here, where the Places SDK fragment would
                    // pass an error Status to its PlaceSelectionListener.
                    Log.w(TAG, "Geocoder: " + mensaje);
                }
            });
        } else {
            // The blocking lookup may go to the network: it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        entregar(actividad, consulta, geocoder.getFromLocationName(consulta, 1));
                    } catch (IOException e) {
                        Log.w(TAG, "Geocoder", e);
                    }
                }
            }).start();
        }
    }

    private void entregar(final FragmentActivity actividad, final String consulta, final List<Address> direcciones) {
        actividad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (direcciones == null || direcciones.isEmpty() || !direcciones.get(0).hasLatitude()
                        || !direcciones.get(0).hasLongitude() || actividad.isFinishing()) {
                    Log.i(TAG, "Sin resultados para " + consulta);
                    return;
                }
                Address direccion = direcciones.get(0);
                StringBuilder lineas = new StringBuilder();
                for (int i = 0; i <= direccion.getMaxAddressLineIndex(); i++) {
                    lineas.append(i > 0 ? ", " : "").append(direccion.getAddressLine(i));
                }
                // The address is the Geocoder's address lines joined with commas, or the typed
                // text when there are none, not the formatted address that the Places SDK returns.
                Place place = new Place(
                        camposPlace.contains(Place.Field.ADDRESS) ? (lineas.length() > 0 ? lineas.toString() : consulta) : null,
                        camposPlace.contains(Place.Field.LAT_LNG) ? new LatLng(direccion.getLatitude(), direccion.getLongitude()) : null);
                Intent datos = new Intent().putExtra(Autocomplete.EXTRA_PLACE, place);
                // This stub has no setOnPlaceSelectedListener; the Places SDK fragment reports the
                // chosen place to that listener.
                EntregaResultado.aActividad(actividad, CODIGO_PETICION, Activity.RESULT_OK, datos);
            }
        });
    }
}
