package com.telrotec.attgmugi.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.fragments.Bottom_Fragment;
import com.telrotec.attgmugi.utils.Constants;
import com.telrotec.attgmugi.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Mi perfil: el nombre del usuario (preferencia "nombre_usuario") y su foto, de la cámara o de la
 * galería, guardada en el fichero Constants.PROFILE_FILE_NAME de la aplicación.
 */
public class MiPerfilActivity extends BaseActivity {

    private static final String TAG = MiPerfilActivity.class.getSimpleName();
    private CircleImageView imagenPerfil;
    private EditText nombreUsuario;
    // Constants.REQUEST_CAMERA o Constants.SELECT_FILE, a la espera del permiso
    private int opcionElegida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_perfil);

        configureToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.v_mi_perfil));

        imagenPerfil = findViewById(R.id.imagen_perfil);
        nombreUsuario = findViewById(R.id.nombre_perfil);

        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        nombreUsuario.setText(mPrefs.getString("nombre_usuario", ""));
        Utils.getMyProfileFile(imagenPerfil, this);
    }

    public void cambiarImagen(View v) {
        final CharSequence[] items = {getString(R.string.hacer_foto), getString(R.string.elegir_galeria),
                getString(R.string.cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cambiar_foto);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    pedirImagen(Constants.REQUEST_CAMERA);
                } else if (which == 1) {
                    pedirImagen(Constants.SELECT_FILE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * La cámara necesita el permiso CAMERA y la galería el de lectura; sin él se pide, y la
     * respuesta llega a onRequestPermissionsResult.
     */
    private void pedirImagen(int opcion) {
        opcionElegida = opcion;
        String permiso = opcion == Constants.REQUEST_CAMERA ? Manifest.permission.CAMERA
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(this, permiso) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permiso}, Constants.MY_PERMISSIONS_REQUEST_STORAGE);
        } else {
            abrirSelector();
        }
    }

    private void abrirSelector() {
        if (opcionElegida == Constants.REQUEST_CAMERA) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, Constants.SELECT_FILE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                abrirSelector();
            } else {
                Toast.makeText(this, R.string.permiso_imagen_denegado, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == Constants.REQUEST_CAMERA) {
            // Sin EXTRA_OUTPUT la cámara devuelve la foto reducida en el extra "data"
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == Constants.SELECT_FILE && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(TAG, "imagen de la galería " + e.getMessage());
            }
        }
        if (bitmap != null) {
            guardarImagen(bitmap);
        } else {
            Toast.makeText(this, R.string.error_operacion, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Guarda la foto donde la lee Utils.getMyProfileFile y la muestra en la cabecera del menú y
     * en el panel inferior de Home.
     */
    private void guardarImagen(Bitmap bitmap) {
        // Basta con una imagen pequeña para los círculos del perfil
        int lado = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (lado > 512) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 512 / lado, bitmap.getHeight() * 512 / lado, true);
        }
        try (FileOutputStream fos = openFileOutput(Constants.PROFILE_FILE_NAME, MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            Log.e(TAG, "guardarImagen " + e.getMessage());
            Toast.makeText(this, R.string.error_operacion, Toast.LENGTH_SHORT).show();
            return;
        }
        imagenPerfil.setImageBitmap(bitmap);
        HomeActivity.cargarImagenHeader();
        Bottom_Fragment.setImageEntorno(bitmap);
    }

    public void guardarPerfil(View v) {
        String nombre = nombreUsuario.getText().toString().trim();
        if (nombre.isEmpty()) {
            Toast.makeText(this, R.string.rellena_campos, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences mPrefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("nombre_usuario", nombre);
        editor.apply();
        Toast.makeText(this, R.string.datos_guardados, Toast.LENGTH_SHORT).show();
        finish();
    }
}
