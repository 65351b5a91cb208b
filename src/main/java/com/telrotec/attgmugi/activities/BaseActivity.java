package com.telrotec.attgmugi.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.services.FetchAddressIntentService;
import com.telrotec.attgmugi.utils.Constants;

/**
 * Base de las pantallas que usan la localización: permiso, GPS encendido, cliente de Google Play
 * services, actualizaciones de posición y búsqueda de la dirección de la posición.
 */
public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    protected Location mLastLocation;
    protected boolean permisionGpsActivated;
    protected boolean isGPSEnabled;
    protected boolean mAddressRequested;
    protected ResultReceiver mResultReceiver;
    protected GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private boolean mRequestingLocationUpdates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Pide el permiso de localización (respuesta en onRequestPermissionsResult con el código 10) o,
     * si ya está concedido, comprueba si la localización está activada.
     */
    public void checkPermision(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.MY_PERMISSIONS_REQUEST_GPS);
        } else {
            permisionGpsActivated = true;
            checkSettings();
        }
    }

    /**
     * Con la localización activada sigue en accionGPSOn(true); si no, pide al usuario que la active
     * y la respuesta llega a onActivityResult con el código 2.
     */
    public void checkSettings() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            accionGPSOn(true);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.REQUEST_CHECK_SETTINGS);
        }
    }

    protected void accionGPSOn(boolean ok) {
        isGPSEnabled = ok;
        if (ok) {
            updateLocations();
        }
    }

    /**
     * Empieza las actualizaciones de posición, o lo hará en cuanto el cliente conecte.
     */
    public void updateLocations() {
        mRequestingLocationUpdates = true;
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "sin permiso de localización");
            return;
        }
        Location ultima = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        if (ultima != null) {
            onLocationChanged(ultima);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mAddressRequested && location != null) {
            mAddressRequested = false;
            startIntentService();
        }
    }

    /**
     * Busca la dirección de la posición actual: la de la posición que llegue a continuación.
     */
    public void updateAddressButton() {
        mAddressRequested = true;
        updateLocations();
    }

    protected void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.telrotec.attgmugi.RECEIVER", mResultReceiver);
        intent.putExtra("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", mLastLocation);
        startService(intent);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "onConnected");
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "onConnectionSuspended " + cause);
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "onConnectionFailed");
    }

    public void configureToolbar(Toolbar toolbar, String titulo) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titulo);
        if (!(this instanceof HomeActivity)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);
        }
    }

    /** La flecha de la barra llega como android.R.id.home y hace lo mismo que el botón atrás. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void iraHome(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("link", true);
        startActivity(intent);
    }
}
