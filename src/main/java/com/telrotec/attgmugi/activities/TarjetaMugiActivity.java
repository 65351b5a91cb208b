/*
 * Lets the user enter a card number, DNI and key, checks the card and DNI against a remote
 * service, and on success stores every field in shared preferences so the form is prefilled next
 * time. onCreate wires the views, builds the Retrofit client and restores the saved values. The
 * validate button then calls validarTarjetaMugi, which shows a progress dialog and enqueues the
 * asynchronous request. Its callback either saves the data and closes the screen or shows an
 * error. The preferences file and keys written there must match the ones read in onCreate.
 */
package com.telrotec.attgmugi.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.api.MugiApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TarjetaMugiActivity extends AppCompatActivity {

    private static final String TAG = TarjetaMugiActivity.class.getSimpleName();
    private EditText tarjetaMugi, dni, claveMugi;
    private CheckBox checkMugi;
    private FrameLayout validartarjeta;
    private TextView usuarioYaValidado;
    private MugiApi mugiapi;
    private Context context;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarjeta_mugi);

        context = this;

        // para que aparezca el boton cerrar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Registers the toolbar as the action bar so the following calls configure it; the up
        // arrow it shows is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);

        tarjetaMugi = (EditText) findViewById(R.id.num_tarjeta);
        dni = (EditText) findViewById(R.id.dni);
        claveMugi = (EditText) findViewById(R.id.clave_tarjeta);
        checkMugi = (CheckBox) findViewById(R.id.check_privada);
        validartarjeta = (FrameLayout) findViewById(R.id.boton_validar_tarjeta);
        usuarioYaValidado = (TextView) findViewById(R.id.texto_validado);

        // Builds the Retrofit client with a Gson converter so the service's JSON reply becomes the
        // Boolean returned by getComprobarUsuario; the MugiApi created from it is used by
        // validarTarjetaMugi.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mugiapi = retrofit.create(MugiApi.class);

        // Same file and keys that validarTarjetaMugi writes after a successful check; missing keys
        // fall back to false or an empty string, so a first launch shows an empty form.
        SharedPreferences shared = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        boolean usuarioYaRegistrado = shared.getBoolean("usuario_registrado", false);

        if (usuarioYaRegistrado) {
            usuarioYaValidado.setVisibility(View.VISIBLE);
        }

        tarjetaMugi.setText(shared.getString("usuario_tarjeta", ""));
        claveMugi.setText(shared.getString("usuario_clave", ""));
        dni.setText(shared.getString("usuario_dni", ""));

        // The box starts checked unless a registered user saved it unchecked: registered with
        // usuario_check false gives unchecked, while a first launch (registered false) gives
        // checked whatever usuario_check holds.
        if (!shared.getBoolean("usuario_check", false) && usuarioYaRegistrado) {
            checkMugi.setChecked(false);
        } else {
            checkMugi.setChecked(true);
        }

        validartarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validarTarjetaMugi();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and behaves like the back button;
        // other items go to the default handling.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Este método abre la pantalla de inicio
     * @param view
     */
    public void iraHome(View view){
        // Opens HomeActivity with the boolean extra "link" set to true.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("link", true);
        startActivity(intent);
    }

    /**
     * este método valida la tarjeta mugi llamando de forma asíncrona al servicio web
     */
    private void validarTarjetaMugi() {

        // The dialog is shown before the request and is dismissed separately on every path below:
        // success, rejected data, connection failure and the empty-field branch.
        progressDialog = ProgressDialog.show(TarjetaMugiActivity.this,
                getResources().getString(R.string.espere),
                getResources().getString(R.string.validando), true);

        Editable mugi = tarjetaMugi.getText();
        Editable dniT = dni.getText();
        Editable clave = claveMugi.getText();
        boolean checked = checkMugi.isChecked();
        if (mugi.length() > 0 && dniT.length() > 0) {
            // Only the card number and DNI are sent; the key and checkbox state are stored locally
            // after a successful answer but are not part of the request.
            Call<Boolean> call = mugiapi.getComprobarUsuario(tarjetaMugi.getText().toString(), dni.getText().toString());
            call.enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    // Boolean.TRUE.equals treats a null body, as with an error HTTP status, the
                    // same as false, so only an explicit true reply counts as valid.
                    if (Boolean.TRUE.equals(response.body())) {
                        Toast.makeText(TarjetaMugiActivity.this, R.string.tarjeta_correcta, Toast.LENGTH_SHORT).show();
                        // Saves what the fields hold when the reply arrives, not what they held
                        // when the request was sent.
                        SharedPreferences.Editor editor = getSharedPreferences("my_shared_preferences", MODE_PRIVATE).edit();

                        editor.putBoolean("usuario_registrado", true);
                        editor.putString("usuario_tarjeta", tarjetaMugi.getText().toString());
                        editor.putString("usuario_dni", dni.getText().toString());
                        if (claveMugi.getText() != null){
                            editor.putString("usuario_clave", claveMugi.getText().toString());
                        }else{
                            editor.putString("usuario_clave", "");
                        }
                        if (checkMugi.isChecked() == true){
                            editor.putBoolean("usuario_check", true);
                        }else{
                            editor.putBoolean("usuario_check", false);
                        }
                        // apply writes the preferences in the background without blocking the
                        // callback.
                        editor.apply();

                        progressDialog.dismiss();
                        // finish closes this screen once the data is saved, so success leaves the
                        // form.
                        finish();
                    }else{
                        Toast.makeText(TarjetaMugiActivity.this, R.string.error_datos, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                    // Network or conversion errors land here rather than in onResponse and get the
                    // connection-error message instead of the wrong-data one.
                    Toast.makeText(TarjetaMugiActivity.this, R.string.error_conexion, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    Log.wtf(TAG, "Error del WS " + t.getMessage() );
                }
            });
        } else {

            Toast.makeText(this, R.string.rellena_campos, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

}
