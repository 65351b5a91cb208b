package com.telrotec.attgmugi.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.MisSitiosAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.model.MiSitio;

import java.io.IOException;
import java.util.List;

/**
 * Mis sitios: lista los sitios guardados y permite añadir, editar y borrar. El tipo de sitio se
 * guarda en tipo_icono (0 casa, 1 trabajo, 2 otro) y las coordenadas de la dirección, buscadas
 * con el Geocoder, en latitud y longitud como texto.
 */
public class MisSitiosActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        MisSitiosAdapter.RecyclerViewClickListener {

    private static final String TAG = MisSitiosActivity.class.getSimpleName();
    private MisSitiosAdapter adapter;
    private TextView textoSinSitios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_sitios);

        configureToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.v_mis_sitios));

        textoSinSitios = findViewById(R.id.texto_sin_sitios);
        RecyclerView recyclerView = findViewById(R.id.lista_sitios);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MisSitiosAdapter(this, null, this);
        recyclerView.setAdapter(adapter);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    public void nuevoSitio(View v) {
        mostrarDialogoSitio(null);
    }

    // Botón editar de una tarjeta
    @Override
    public void recyclerViewListClicked(MiSitio sitio) {
        mostrarDialogoSitio(sitio);
    }

    /**
     * Diálogo para crear (sitio null) o editar un sitio; al editar, también permite borrarlo.
     */
    private void mostrarDialogoSitio(final MiSitio sitio) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_mi_sitio, null);
        final EditText nombre = dialogView.findViewById(R.id.nombre_sitio_edit);
        final EditText direccion = dialogView.findViewById(R.id.direccion_sitio_edit);
        final RadioGroup tipo = dialogView.findViewById(R.id.tipo_sitio);

        if (sitio != null) {
            nombre.setText(sitio.getNombre());
            direccion.setText(sitio.getAddress());
            // Los botones están en el orden de tipo_icono: casa, trabajo, otro
            ((RadioButton) tipo.getChildAt(sitio.getTipoIcono())).setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(sitio == null ? R.string.v_nuevo_sitio : R.string.v_editar_sitio);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.v_guardar, null);
        builder.setNegativeButton(R.string.cancelar, null);
        if (sitio != null) {
            builder.setNeutralButton(R.string.v_menu_eliminar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    borrarSitio(sitio);
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Guardar cierra el diálogo solo si el sitio se ha guardado.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tipoIcono = tipo.indexOfChild(tipo.findViewById(tipo.getCheckedRadioButtonId()));
                if (guardarSitio(sitio, nombre.getText().toString().trim(), tipoIcono,
                        direccion.getText().toString().trim())) {
                    dialog.dismiss();
                }
            }
        });
    }

    private boolean guardarSitio(MiSitio sitio, String nombre, int tipoIcono, String direccion) {
        if (nombre.isEmpty() || direccion.isEmpty() || tipoIcono < 0) {
            Toast.makeText(this, R.string.rellena_campos, Toast.LENGTH_SHORT).show();
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        values.put("tipo_icono", tipoIcono);
        values.put("address", direccion);

        // Las coordenadas se buscan solo si la dirección es nueva o ha cambiado.
        if (sitio == null || !direccion.equals(sitio.getAddress())) {
            List<Address> addresses;
            try {
                addresses = new Geocoder(this).getFromLocationName(direccion, 1);
            } catch (IOException e) {
                Log.e(TAG, "Geocoder " + e.getMessage());
                Toast.makeText(this, R.string.service_not_available, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (addresses == null || addresses.isEmpty()) {
                Toast.makeText(this, R.string.no_address_found, Toast.LENGTH_SHORT).show();
                return false;
            }
            values.put("latitud", String.valueOf(addresses.get(0).getLatitude()));
            values.put("longitud", String.valueOf(addresses.get(0).getLongitude()));
        }

        if (sitio == null) {
            getContentResolver().insert(MugiContentProvider.CONTENT_URI_MIS_SITIOS, values);
        } else {
            getContentResolver().update(uriSitio(sitio), values, null, null);
        }
        Toast.makeText(this, R.string.datos_guardados, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void borrarSitio(MiSitio sitio) {
        getContentResolver().delete(uriSitio(sitio), null, null);
        Toast.makeText(this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
    }

    private Uri uriSitio(MiSitio sitio) {
        return Uri.withAppendedPath(MugiContentProvider.CONTENT_URI_MIS_SITIOS, String.valueOf(sitio.getId()));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id", "nombre", "address", "tipo_icono", "latitud", "longitud"};
        return new CursorLoader(this, MugiContentProvider.CONTENT_URI_MIS_SITIOS, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        textoSinSitios.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
