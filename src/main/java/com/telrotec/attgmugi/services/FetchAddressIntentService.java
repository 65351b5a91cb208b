package com.telrotec.attgmugi.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Servicio usado para el geocoding inverso.
 */
public class FetchAddressIntentService extends IntentService {

    /**
     * Etiqueta para log
     */
    private static final String TAG = FetchAddressIntentService.class.getSimpleName();

    /**
     * Receptor del servicio. Debe llegar desde la actividad llamante.
     */
    protected ResultReceiver mReceiver;

    /**
     * Constructor.
     * Pasa el nombre del trabajador a IntentService con fines de depuración.
     */
    public FetchAddressIntentService() {
        // Use el nombre de TAG para el nombre de trabajador.
        super(TAG);
    }

    /**
     * Tareas a realizar segun la intent recibida.
     * @param intent proveniente del llamante.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the blocking geocoder call below does not
        // stall the UI; requests are handled one at a time.
        Log.i(TAG, "onHandleIntent");

        String errorMessage = "";

        // The receiver must be read first, since every later outcome, including errors, is
        // reported through it.
        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);

        // Without a receiver nothing can be reported, so the request is dropped instead of failing
        // later inside deliverResultToReceiver.
        if (mReceiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Obtener la location pasada como extra.
        Location location = intent.getParcelableExtra(
                Constants.LOCATION_DATA_EXTRA);

        // Result code 1 means failure and 0 means success; callers must treat the message string
        // as an error text when the code is 1.
        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf(TAG, errorMessage);
            deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
            return;
        }

        // Addresses come back in the device's default locale, so the delivered text changes with
        // the system language.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Dirección de la localización. Debería ser sólo una.
        List<Address> addresses = null;

        // A maximum of 1 is requested, so at most one Address is expected and only index 0 is used
        // below.
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (IOException ioException) {
            // Se devuelve un error de red.
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Se devuelve un error de los parametros.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // An empty message here means no exception occurred and the lookup simply found
            // nothing; a message set by a catch block is kept so the caller sees the real cause.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
            }
            deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // filtrar las lineas que no son necesarias
            addressFragments.add(address.getAddressLine(0));
            // Only the first two address lines are kept, the second one when the address has it.
            if (address.getMaxAddressLineIndex() > 0) {
                addressFragments.add(address.getAddressLine(1));
            }

            Log.i(TAG, getString(R.string.address_found));
            deliverResultToReceiver(Constants.SUCCESS_RESULT,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments));
        }
    }

    /**
     * Enviar un resultado de vuelta al receptor.
     * @param resultCode Código a devolver.
     * @param message Mensaje con el contenido.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        // The text travels under the same RESULT_DATA_KEY for success and failure, so the receiver
        // tells them apart only by resultCode.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }
}
