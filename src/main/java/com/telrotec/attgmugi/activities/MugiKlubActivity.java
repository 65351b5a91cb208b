package com.telrotec.attgmugi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.fragments.DetalleMugiKlubFragment;
import com.telrotec.attgmugi.fragments.ListaMugiKlubFragment;
import com.telrotec.attgmugi.model.MugiKlub;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Clase que se encaga de arrancar la actividad en la que se mostrará la información
 * correspondiente a los eventos de MugiKlub
 */
@SuppressWarnings("ALL")
public class MugiKlubActivity extends AppCompatActivity
		implements ListaMugiKlubFragment.OnFragmentInteractionListener {

	private static final String TAG = MugiKlubActivity.class.getSimpleName();

	private DetalleMugiKlubFragment detalleMugiKlubFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mugi_klub);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);

		//En el momento de hacer el ON CREATE, montamos el fragment con el listado de los eventos:
		// On a recreation after rotation the system restores the fragments shown before instead.
		if (savedInstanceState == null) {
			ListaMugiKlubFragment listaMugiKlubFragment = ListaMugiKlubFragment.newInstance();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.container, listaMugiKlubFragment, "MugiKlub");
			transaction.commit();
		} else {
			detalleMugiKlubFragment = (DetalleMugiKlubFragment) getSupportFragmentManager().findFragmentByTag("MugiKlubDetalle");
		}
	}

	@Override
	public void onFragmentInteraction(MugiKlub mugiKlub) {

		//Si se pulsa sobre una de las actividades, abrimos el detalle de la misma
		detalleMugiKlubFragment = DetalleMugiKlubFragment.newInstance(mugiKlub);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, detalleMugiKlubFragment, "MugiKlubDetalle");
		// Pushing the replace onto the back stack lets the back button, and the home arrow through
		// onBackPressed, restore the list instead of closing the activity.
		transaction.addToBackStack("MugiKlub");
		transaction.commit();
	}

	/**
	 * Método que se encarga de mostrar el tutorial sobre la pantalla actual
	 */
	private void presentShowcaseSequence() {
		ImageView botonInfo = findViewById(R.id.icono);
		//Si llega aqui es porque tienen dudas sobre para qué sirve la aplicación. Reseteamos el single use para
		//que cada vez que pulsen aparezcan
		MaterialShowcaseView.resetSingleUse(this, TAG);

		ShowcaseConfig config = new ShowcaseConfig();
		// The step is shown 500 ms after start.
		config.setDelay(500);

		MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);
		sequence.setConfig(config);

		//En caso de que el fragment que llama a este método sea el que le lleva al listado.
		if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListaMugiKlubFragment) {
			sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
					.setTarget(botonInfo)
					.setContentText("¡Esta pantalla muestra el listado de actviidades dividido en tipos de actividad! \n¡Cada Actividad a su vez al ser pulsada nos llevará al detalle de la actividad!")
					.setDismissOnTouch(true)
					.setDismissText("Finalizar")
					.withRectangleShape()
					.build()
			);
		} else { //En caso contrario, lanzado desde el detalle de una actividad.
			// Only reached when the container holds something other than the list, which in this
			// activity is the detail fragment set in onFragmentInteraction; the field is never
			// reset, so after going back it still points at the last detail shown.
			sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
					.setTarget(detalleMugiKlubFragment.getTitulo())
					.setContentText("¡Esta pantalla muestra el Detalle del Evento! \nAl final del mismo encontrará un link \"Más info sobre el sorteo\" que le permitirá ir a la web de MugiKlub y ver en detalle del Evento. \nAdemás, si el evento tiene una localización asociada, podrá ver al final del mismo un botón \"CÓMO LLEGAR\" que abrirá el planificador")
					.setDismissOnTouch(true)
					.setDismissText("Finalizar")
					.withRectangleShape()
					.build()
			);
		}

		sequence.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ayuda, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_info:
				presentShowcaseSequence();
				return true;
			// The up arrow behaves like back, so it pops the detail before it leaves the activity.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Método llamado desde el layout para ir a la pantalla principal
	 *
	 * @param view Vista sobre la que se produjo el evento
	 */
	public void iraHome(View view) {
		Intent intent = new Intent(this, HomeActivity.class);
		// The "link" extra is a boolean flag read by HomeActivity; its meaning is decided there.
		intent.putExtra("link", true);
		startActivity(intent);
	}
}
