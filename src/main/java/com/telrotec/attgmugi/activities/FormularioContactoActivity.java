/*
 * Shows an introductory text and a contact form (subject, email, query), checks it locally and
 * sends it asynchronously through a Retrofit MugiApi client built in onCreate. The click handler
 * enviarEmail runs validarCampos first and, only when that passes, shows a blocking progress
 * dialog and enqueues sendMensaje. The callback reports the outcome with a toast, closes the
 * activity on a true body and dismisses the dialog. iraHome opens HomeActivity.
 */
package com.telrotec.attgmugi.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.api.MugiApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FormularioContactoActivity extends AppCompatActivity {

    private static final String TAG = FormularioContactoActivity.class.getSimpleName();
    /**
     * Created once in onCreate, so enviarEmail depends on onCreate having run.
     */
    private MugiApi mugiapi;
    private EditText asunto, email, consulta;
    /**
     * Replaced on every send and dismissed by whichever callback answers that send.
     */
    private ProgressDialog progressDialog;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_contacto);
        WebView contacto = (WebView) findViewById(R.id.texto_intro);
        asunto = (EditText) findViewById(R.id.asunto);
        email = (EditText) findViewById(R.id.email);
        consulta = (EditText) findViewById(R.id.consulta);
        // The resource text is wrapped in a justified body and passed through Html.fromHtml; the
        // WebView then receives the string form of the resulting Spanned.
        Spanned spanned = Html.fromHtml("<![CDATA[<body style=\"text-align:justify;\">"+this.getResources().getString(R.string.contacto_mugi)+"</body>]]>");
        String cuerpo_mensaje = String.valueOf(spanned);
        contacto.loadData(cuerpo_mensaje, "text/html; charset=UTF-8", null);
        // The Gson converter is what turns the response body into the Boolean the callback reads.
        Retrofit saveservice = new Retrofit.Builder()
                .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mugiapi = saveservice.create(MugiApi.class);
    }

    public void enviarEmail(View view){
        if(validarCampos()){
            progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.espere), this.getResources().getString(R.string.enviando_mensaje), true);
            // Only email and consulta are checked before this call, so asunto may be sent empty;
            // the trailing "1" goes to sendMensaje unchanged.
            Call<Boolean> mensaje = mugiapi.sendMensaje(email.getText().toString(), asunto.getText().toString(), consulta.getText().toString(), "1");
            mensaje.enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    Boolean mensaje_enviado = response.body();
                    Log.i(TAG, "response "+mensaje_enviado);
                    // an error response has no body
                    if(Boolean.TRUE.equals(mensaje_enviado)){
                        Toast.makeText(FormularioContactoActivity.this, R.string.mensaje_enviado, Toast.LENGTH_SHORT).show();
                        // The activity closes only on success, so the typed text survives a failed
                        // attempt.
                        finish();
                    } else {
                        Toast.makeText(FormularioContactoActivity.this, R.string.error_envio_mensaje, Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                    Log.i(TAG, "error "+t.getMessage());
                    // Network or parsing failures get their own connection-error toast, unlike a
                    // server reply that is not true.
                    Toast.makeText(FormularioContactoActivity.this, R.string.error_conexion, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(this, R.string.error_formulario, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean validarCampos(){
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            return false;
        }
        if(consulta.getText().toString().isEmpty())
            return false;
        return true;
    }

    public void iraHome(View view){
        // The boolean extra "link" set to true travels with the intent to HomeActivity.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("link", true);
        startActivity(intent);
    }
}
