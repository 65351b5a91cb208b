package com.telrotec.attgmugi.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.MisAvisosAdapter;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.model.MiAviso;

/**
 * Mis avisos: lista los avisos guardados; cada tarjeta abre el aviso en CrearAvisoActivity y
 * "nuevo aviso" lo abre vacío. Ambos le pasan cuántos avisos están activos.
 */
public class MisAvisosActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        MisAvisosAdapter.RecyclerViewClickListener {

    private static final String TAG = MisAvisosActivity.class.getSimpleName();
    private MisAvisosAdapter adapter;
    private TextView textoSinAvisos;
    private int avisosActivos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_avisos);

        configureToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.v_mis_avisos));

        textoSinAvisos = findViewById(R.id.texto_sin_avisos);
        RecyclerView recyclerView = findViewById(R.id.lista_avisos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MisAvisosAdapter(this, null, this);
        recyclerView.setAdapter(adapter);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    public void nuevoAviso(View v) {
        Intent intent = new Intent(this, CrearAvisoActivity.class);
        intent.putExtra("avisosActivos", avisosActivos);
        startActivity(intent);
    }

    @Override
    public void recyclerViewListClicked(MiAviso miAviso) {
        Intent intent = new Intent(this, CrearAvisoActivity.class);
        intent.putExtra("miAviso", miAviso);
        intent.putExtra("avisosActivos", avisosActivos);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Las columnas que lee MiAviso.fromCursor
        String[] projection = {"_id", "nombre", "route_id", "agency_id", "route_name", "parada_id", "stop_name",
                "hora", "activo", "lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo",
                "dias_text"};
        return new CursorLoader(this, MugiContentProvider.CONTENT_URI_MIS_AVISOS, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        avisosActivos = 0;
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            if (data.getInt(data.getColumnIndexOrThrow("activo")) == 1) {
                avisosActivos++;
            }
        }
        Log.i(TAG, "avisos " + data.getCount() + " activos " + avisosActivos);
        textoSinAvisos.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
