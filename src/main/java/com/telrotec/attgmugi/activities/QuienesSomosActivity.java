package com.telrotec.attgmugi.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.telrotec.attgmugi.R;

/**
 * Página "quiénes somos": el texto sobre el servicio sale de los strings.
 */
public class QuienesSomosActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quienes_somos);

        configureToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.v_menu_quienes_somos));
    }
}
