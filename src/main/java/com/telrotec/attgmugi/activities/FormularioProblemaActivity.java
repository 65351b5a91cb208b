/*
 * Collects a problem report (name, ID number, card number, phone, email, description) behind a
 * consent checkbox and posts it through MugiApi.sendInfo. onCreate wires the views, builds the
 * Retrofit client and ties the send button's enabled state to the checkbox. enviarFormulario
 * checks consent, then validarCampos, and only then shows a progress dialog and enqueues the
 * request. The callback toasts the outcome, finishes the activity on a true body and dismisses the
 * dialog; each failed check has its own message.
 */
package com.telrotec.attgmugi.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class FormularioProblemaActivity extends AppCompatActivity {

    private EditText nombre, dni, numero_tarjeta, telefono, email, descripcion;
    private CheckBox chk_derechos;
    private Button btn_enviar;
    private MugiApi mugiapi;
    private static final String TAG = FormularioProblemaActivity.class.getSimpleName();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_problema);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the previous line, which is why
        // setSupportActionBar must come first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);

        nombre = (EditText) findViewById(R.id.nombre);
        dni = (EditText) findViewById(R.id.dni);
        numero_tarjeta = (EditText) findViewById(R.id.numero_tarjeta);
        telefono = (EditText) findViewById(R.id.telefono);
        email = (EditText) findViewById(R.id.email);
        descripcion = (EditText) findViewById(R.id.descripcion);
        chk_derechos = (CheckBox) findViewById(R.id.chk_derechos);
        btn_enviar = (Button) findViewById(R.id.btn_enviar);

        Retrofit saveservice = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Built once here and reused for every submission from this activity.
        mugiapi = saveservice.create(MugiApi.class);

        // The button follows the checkbox from the first toggle on; before that it keeps whatever
        // enabled state the layout gives it.
        chk_derechos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                btn_enviar.setEnabled(checked);
            }
        });
    }

    public void enviarFormulario(View view){
        // Consent is checked again here instead of relying on the disabled button, so any call
        // while unchecked ends in the legal-consent toast and sends nothing.
        if(chk_derechos.isChecked()){
            if(validarCampos()){
                progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.espere), this.getResources().getString(R.string.enviando_mensaje), true);
                // Argument order must match sendInfo's parameters; numero_tarjeta is not validated
                // and may be sent empty.
                Call<Boolean> mensaje = mugiapi.sendInfo(email.getText().toString(), nombre.getText().toString(), dni.getText().toString(), numero_tarjeta.getText().toString(), telefono.getText().toString(), descripcion.getText().toString());
                mensaje.enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        Boolean mensaje_enviado = response.body();
                        Log.i(TAG, "response "+mensaje_enviado);
                        // an error response has no body
                        if(Boolean.TRUE.equals(mensaje_enviado)){
                            Toast.makeText(FormularioProblemaActivity.this, R.string.mensaje_enviado, Toast.LENGTH_SHORT).show();
                            // Closing happens only on success, keeping the filled form after a
                            // failure.
                            finish();
                        } else {
                            Toast.makeText(FormularioProblemaActivity.this, R.string.error_envio_mensaje, Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        Log.i(TAG, "error "+t.getMessage());
                        Toast.makeText(FormularioProblemaActivity.this, R.string.error_conexion, Toast.LENGTH_SHORT).show();
                        // Transport or parsing errors show the connection toast and dismiss the
                        // dialog without closing the form.
                        progressDialog.dismiss();
                    }
                });

            } else {
                // Reached when validarCampos fails; it does not say which field was wrong.
                Toast.makeText(this, R.string.error_problema_campo, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when consent is missing; validation is not run in that case.
            Toast.makeText(this, R.string.error_chc_legal, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean validarCampos(){
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            return false;
        }
        // Patterns.PHONE must match the whole text, e.g. "943 123 456" passes while an empty field
        // fails, so a phone number is mandatory.
        if(!Patterns.PHONE.matcher(telefono.getText().toString()).matches()){
            return false;
        }
        // nombre, dni and descripcion are only tested for emptiness, so text made only of spaces
        // passes.
        if(nombre.getText().toString().isEmpty())
            return false;
        if(dni.getText().toString().isEmpty())
            return false;
        if(descripcion.getText().toString().isEmpty())
            return false;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void iraHome(View view){
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("link", true);
        startActivity(intent);
    }
}
