/*
 * Shows a splash screen with a progress dialog while it decides whether the local transit tables
 * must be reloaded from the server, then opens HomeActivity. onCreate reads the stored language
 * and initialisation marker. It then fetches the server's per-table dates through Retrofit and
 * compares them with the newest locally stored row. Only the tables whose dates differ are
 * reloaded, through the application-wide GestorDatos. Each reload raises a flag. Results arrive
 * through AddressResultReceiver into gestionResultado, which clears the flags and, once none
 * remain, stores the new dates. Navigation is gated by the shared booleans esperarBD and
 * esperarGPS: hiloIraHome only proceeds when both are false.
 */
package com.telrotec.attgmugi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.contentprovider.MugiContentProvider;
import com.telrotec.attgmugi.model.Versiones;
import com.telrotec.attgmugi.utils.Constants;
import com.telrotec.attgmugi.utils.GestorDatos;
import com.telrotec.attgmugi.utils.Utils;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers itself with GestorDatos as the failure listener, so a server failure during a reload
 * arrives in onServerFailure.
 */
public class SplashActivity extends BaseActivity implements GestorDatos.OnServerFailureListener {

	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	protected static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * First element of the server's version list; null until the Retrofit call succeeds with a
	 * non-empty body.
	 */
	private Versiones versionesServer;
	/**
	 * Newest row of the local versions table; stays null when the database is not initialised or
	 * the table is empty, which makes cargarBaseDatosVersiones reload all five tables.
	 */
	private Versiones versionesBD;
	private ProgressDialog progressDialog;
	/**
	 * Collects the server date of each table that reloaded successfully; written in a single
	 * insert or update once every flag is clear.
	 */
	private ContentValues values;
	/**
	 * The two wait flags: while either is true, a pending hiloIraHome does nothing.
	 */
	private boolean esperarBD;
	private boolean esperarGPS;
	private boolean bdInicializada;
	/**
	 * Sticky for the whole launch: one failed table blocks saving any new dates.
	 */
	private boolean hayErrores;
	/**
	 * One flag per table, true from the moment its reload is requested until its result reaches
	 * gestionResultado.
	 */
	private boolean flagRutas;
	private boolean flagParadas;
	private boolean flagLineas;
	private boolean flagHorarios;
	private boolean flagHorariosParadas;
	/**
	 * Row id read by getVersionesBD; -1 means no row was read, which makes gestionResultado insert
	 * instead of update.
	 */
	private int columnID;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private Context context;
	private Activity activity;
	private AddressResultReceiver bdResultReceiver;
	/**
	 * Tracks onPause/onResume so dialogs are only shown while the activity is in front.
	 */
	private boolean activityVisisble;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Log.i(TAG, "Entra 1 ");

		this.esperarBD = false;
		this.esperarGPS = false;
		this.columnID = -1;
		this.context = this;
		this.bdInicializada = false;
		this.versionesServer = null;
		this.versionesBD = null;
		this.activityVisisble = true;
		this.bdResultReceiver = new AddressResultReceiver(new Handler());
		this.hayErrores = false;
		this.flagHorariosParadas = false;
		this.flagHorarios = false;
		this.flagRutas = false;
		this.flagParadas = false;
		this.flagLineas = false;
		this.values = new ContentValues();
		activity = this;

		// The same preferences file holds the language and the "bd_inicializada" marker written by
		// gestionResultado.
		SharedPreferences spreferenc = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);

		// Applied before any dialog text is loaded, so the strings below come out in the chosen
		// language, "eu" by default.
		changeLocale(spreferenc.getString("idioma", "eu"));

		bdInicializada = spreferenc.getBoolean("bd_inicializada", false);
		Log.i(TAG, "Base datos incializada " + bdInicializada);

		// Indeterminate dialog; it is dismissed in hiloIraHome, or replaced when an update starts.
		progressDialog = ProgressDialog.show(context, getResources().getString(R.string.espere), getResources().getString(R.string.inicializando), true);
		Log.i(TAG, "Entra 2 ");

		// Local versions are read only for an initialised database; otherwise versionesBD stays
		// null and a full load follows.
		if (Utils.Operations.isNetworkAvailable(context)) {
			Log.i(TAG, "isNetworkAvailable");
			if (bdInicializada) {
				// aquise obtiene la version actual
				getVersionesBD();
			}

			// Continues asynchronously; its callback decides whether to reload and then starts the
			// GPS permission check.
			new getVersionesServidor().execute();

		} else {

			// Offline with existing data, the app goes home after one second; offline without
			// data, it warns first and goes home after the user accepts.
			if (bdInicializada) {
				Toast.makeText(SplashActivity.this, R.string.sin_conexion, Toast.LENGTH_LONG).show();
				hiloIraHome(1000);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(R.drawable.icono);
				builder.setTitle(R.string.nueva_BD);
				String mensaje = "¡La aplicación no ha sido inicializada, y no dispones de conexión de datos, por lo que la aplicación no funcionará correctamente!";
				builder.setMessage(mensaje).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						hiloIraHome(1000);
					}
				});
				AlertDialog alertDialog = builder.create();
				if (activityVisisble) {
					alertDialog.show();
				} else {
					Log.wtf(TAG, "alertdialog cuando activity no visible");
				}
			}

			Log.i(TAG, "isNetworkAvailable false");
		}
	}

	/**
	 * Sleeps on a background thread, then goes home only if neither wait flag is set. If a flag is
	 * still set, nothing happens, and a later callback must call this again after clearing it.
	 * Several of these threads can be pending at once; iraHome guards against starting Home twice.
	 */
	public void hiloIraHome(final int milis) {
		Thread hilo = new Thread() {
			@Override
			public void run() {
				try {
					sleep(milis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Log.i(TAG, "esperarBD " + esperarBD + " esperarGPS " + esperarGPS);
					if (!esperarBD && !esperarGPS) {
						Log.i(TAG, "voy a Home");
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						iraHome();
					}
				}
			}
		};
		hilo.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case Constants.REQUEST_CHECK_SETTINGS:
				switch (resultCode) {
					case Activity.RESULT_OK:
						isGPSEnabled = true;
						updateAddressButton();
						updateLocations();
						esperarGPS = false;
						hiloIraHome(1000);
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(SplashActivity.this, R.string.gps_no_activado, Toast.LENGTH_LONG).show();
						esperarGPS = false;
						hiloIraHome(1000);
						break;
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Set before the checks so a pending hiloIraHome cannot navigate while the settings check
		// runs. It is cleared here on denial, and later by onActivityResult or accionGPSOn.
		esperarGPS = true;
		switch (requestCode) {
			case Constants.MY_PERMISSIONS_REQUEST_GPS: {
				// An empty grantResults, as when the request is interrupted, is treated as a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permisionGpsActivated = true;
					checkSettings();
				} else {
					Toast.makeText(SplashActivity.this, R.string.gps_sin_permisos, Toast.LENGTH_LONG).show();
					permisionGpsActivated = false;
					esperarGPS = false;
					hiloIraHome(1000);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The receiver and failure listener are set before any load starts, so every result and
	 * failure lands in this activity. Each requested table's flag is set right after its request.
	 */
	public void cargarBaseDatosVersiones(Versiones versionesServer) {

		GestorDatos migestor = ((GestorDatos) getApplicationContext());
		Log.i(TAG, "antes del setResultReceiver " + bdResultReceiver);
		migestor.setResultReceiver(bdResultReceiver);
		migestor.setFailureListener(SplashActivity.this);

		// No local versions: every table is reloaded, whatever the server sent.
		if (this.versionesBD == null) {
			Log.i(TAG, "cargarBaseDatos actualizar null");
			//todas las tablas actualizadas
			// lineas lineas
			migestor.getLineas();
			flagLineas = true;

			// paradas paradas
			migestor.getParadas();
			flagParadas = true;

			// rutas TRAZADOS
			migestor.getRutas();
			flagRutas = true;

			// getHorariosLineas horarios
			migestor.getHorariosLineas();
			flagHorarios = true;

			// getHorariosParadasLineas getParadasLineas
			migestor.getHorariosParadasLineas();
			flagHorariosParadas = true;
		} else if (versionesServer != null) {
			// lineas lineas
			if (!this.versionesBD.getFecha_tabla_lineas().equals(versionesServer.getFecha_tabla_lineas())) {
				migestor.getLineas();
				flagLineas = true;
				Log.i(TAG, "cargarBaseDatos migestor.getLineas");
			}

			// paradas paradas
			if (!this.versionesBD.getFecha_tabla_paradas().equals(versionesServer.getFecha_tabla_paradas())) {
				migestor.getParadas();
				flagParadas = true;
				Log.i(TAG, "cargarBaseDatos migestor.getParadas");
			}

			// rutas TRAZADOS
			if (!this.versionesBD.getFecha_tabla_rutas().equals(versionesServer.getFecha_tabla_rutas())) {
				migestor.getRutas();
				flagRutas = true;
				Log.i(TAG, "cargarBaseDatos migestor.getRutas");
			}

			// getHorariosLineas
			if (!this.versionesBD.getFecha_tabla_horarios().equals(versionesServer.getFecha_tabla_horarios())) {
				migestor.getHorariosLineas();
				flagHorarios = true;
				Log.i(TAG, "cargarBaseDatos migestor.getHorariosLineas");
			}

			// getHorariosParadasLineas
			if (!this.versionesBD.getFecha_tabla_paradalinea().equals(versionesServer.getFecha_tabla_paradalinea())) {
				migestor.getHorariosParadasLineas();
				flagHorariosParadas = true;
				Log.i(TAG, "cargarBaseDatos migestor.getHorariosParadasLineas");
			}

			// No date differed even though the caller saw unequal versions, so nothing will report
			// back. The BD wait is cleared here to let navigation proceed.
			if (!flagLineas && !flagParadas && !flagRutas && !flagHorarios && !flagHorariosParadas) {
				Log.wtf(TAG, "Ha saldioe l mensaje de actualizar, cuando no hacía falta");
				this.esperarBD = false;
				hiloIraHome(1000);
			}

		} else {
			Toast.makeText(SplashActivity.this, R.string.error_BD, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes the last known location and the GPS permission and status, all inherited from
	 * BaseActivity, on to Home.
	 */
	private synchronized void iraHome() {
		// Several hiloIraHome may pass their check at once; only the first one starts Home.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(this, HomeActivity.class);

		Bundle bundle = new Bundle();
		bundle.putParcelable("com.telrotec.attgmugi.LOCATION_DATA_EXTRA", mLastLocation);
		bundle.putBoolean("com.telrotec.attgmugi.application.GPS_PERMISION", permisionGpsActivated);
		bundle.putBoolean("com.telrotec.attgmugi.application.GPS_STATUS", isGPSEnabled);

		intent.putExtras(bundle);// copio los datos a la nueva intent

		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
	}

	@Override
	protected void accionGPSOn(boolean ok) {
		super.accionGPSOn(ok);
		esperarGPS = false;
		hiloIraHome(1000);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {

		// Returns true only on SUCCESS; a device that cannot be resolved also finishes the
		// activity.
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;

	}

	private void registrarToken() {
	}

	/**
	 * Obtiene id de Versiones
	 */
	private void getVersionesBD() {
		// Consultamos todos los registros
		String[] projection = { "_id", "fecha_tabla_lineas", "fecha_tabla_paradas", "fecha_tabla_rutas", "fecha_tabla_horarios", "fecha_tabla_paradalinea", };

		// Sorting by _id descending makes moveToFirst pick the highest id, and that row's id
		// becomes columnID for later updates. An empty cursor leaves versionesBD null and columnID
		// -1.
		Cursor cursor = getContentResolver().query(MugiContentProvider.CONTENT_URI_VERSIONES, projection, null, null, "_id" + " DESC");

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				this.versionesBD = new Versiones();
				Log.i(TAG, "Versiones con datos");
				columnID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

				versionesBD.setFecha_tabla_lineas(cursor.getString(cursor.getColumnIndexOrThrow("fecha_tabla_lineas")));
				versionesBD.setFecha_tabla_paradas(cursor.getString(cursor.getColumnIndexOrThrow("fecha_tabla_paradas")));
				versionesBD.setFecha_tabla_rutas(cursor.getString(cursor.getColumnIndexOrThrow("fecha_tabla_rutas")));
				versionesBD.setFecha_tabla_horarios(cursor.getString(cursor.getColumnIndexOrThrow("fecha_tabla_horarios")));
				versionesBD.setFecha_tabla_paradalinea(cursor.getString(cursor.getColumnIndexOrThrow("fecha_tabla_paradalinea")));
			}
			cursor.close();
		}
		Log.i(TAG, "Fin getVersionesBD");
	}

	private void actualizarVersiones(ContentValues values) {
		Log.i(TAG, "actualizarVersiones");
		// Matches the row read by getVersionesBD. Only the columns present in values change, so
		// tables that were not reloaded keep their old dates.
		String selection = "(" + "_id" + " = '" + columnID + "') ";
		getContentResolver().update(MugiContentProvider.CONTENT_URI_VERSIONES, values, selection, null);
	}

	/**
	 * resultData is the name of the load that finished. It clears that load's flag, and records
	 * the server date only when the load succeeded and server versions are known; otherwise it
	 * marks hayErrores. A name matching no case clears nothing but still runs the completion check
	 * below.
	 */
	private void gestionResultado(boolean error, String resultData) {

		switch (resultData) {
			case "getLineas":
				flagLineas = false;
				if (!error) {
					if (versionesServer != null) {
						values.put("fecha_tabla_lineas", versionesServer.getFecha_tabla_lineas());
					} else {
						hayErrores = true;
					}
				} else {
					hayErrores = true;
				}
				break;
			case "getParadas":
				flagParadas = false;
				if (!error) {
					if (versionesServer != null) {
						values.put("fecha_tabla_paradas", versionesServer.getFecha_tabla_paradas());
					} else {
						hayErrores = true;
					}
				} else {
					hayErrores = true;
				}
				break;
			case "getRutas":
				flagRutas = false;
				if (!error) {
					if (versionesServer != null) {
						values.put("fecha_tabla_rutas", versionesServer.getFecha_tabla_rutas());
					} else {
						hayErrores = true;
					}
				} else {
					hayErrores = true;
				}
				break;
			case "getHorariosLineas":
				flagHorarios = false;
				if (!error) {
					if (versionesServer != null) {
						values.put("fecha_tabla_horarios", versionesServer.getFecha_tabla_horarios());
					} else {
						hayErrores = true;
					}
				} else {
					hayErrores = true;
				}
				break;
			case "getHorarioParadasLineas":
				flagHorariosParadas = false;
				if (!error) {
					if (versionesServer != null) {
						values.put("fecha_tabla_paradalinea", versionesServer.getFecha_tabla_paradalinea());
					} else {
						hayErrores = true;
					}
				} else {
					hayErrores = true;
				}
				break;
		}

		// While any requested table is still pending, it keeps waiting; the last result to arrive
		// triggers saving and navigation.
		if (flagLineas || flagParadas || flagRutas || flagHorarios || flagHorariosParadas) {
			Log.i(TAG, "esperando...");
		}else {
			// With any error, no dates are stored, not even those of successful tables. The next
			// launch therefore compares the old dates again and requests the same reloads.
			if (hayErrores) {
				Toast.makeText(SplashActivity.this, R.string.error_BD, Toast.LENGTH_LONG).show();
				esperarBD = false;
				hiloIraHome(1000);
			} else {
				esperarBD = false;
				Log.i(TAG, "Actualizo Versiones, y voy a Home. bdInicializada " + bdInicializada );

				// On first install, bdInicializada is false, so a row is inserted and the marker
				// is set. On later runs a row was read, for example id 3, so row 3 is updated in
				// place.
				if (bdInicializada && (columnID != -1)) {
					// ya existia anteriormente nos quedamos con el columnID y actualizamos
					actualizarVersiones(values);
				} else {
					// no existe, (se eliminó previamente) o bd no inicializada => insertar registro
					getContentResolver().insert(MugiContentProvider.CONTENT_URI_VERSIONES, values);
					// marcamos la BD como inicializada
					SharedPreferences spreferenc = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = spreferenc.edit();
					editor.putBoolean("bd_inicializada", true);
					Log.i(TAG, "Constants.BD_INICIALIZADA bd_inicializada");
					editor.apply();
				}
				hiloIraHome(1000);
			}
		}
	}

	public void changeLocale(String lang) {
		// Changes the activity's Resources configuration, so only strings loaded afterwards use
		// the new language.
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		Log.i(TAG, "configuracion de Locale " + conf.toString());

		conf.locale = myLocale;

		res.updateConfiguration(conf, dm);
	}

	@Override
	public void onServerFailure() {
		Log.i(TAG, "onServerFailure");
		// Uses a 3000 ms delay, longer than the other paths, so the message can be read. Only the
		// BD wait is cleared, so a GPS wait still in progress keeps blocking navigation.
		progressDialog.setMessage("Error al obtener los nuevos datos de la aplicación, disculpe las molestias");
		esperarBD = false;
		hiloIraHome(3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityVisisble = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		activityVisisble = true;
	}

	@SuppressLint("ParcelCreator")
	class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			Log.i(TAG, "AddressResultReceiver onReceiveResult");

			String informacion = resultData.getString("com.telrotec.attgmugi.RESULT_DATA_KEY");
			boolean error;
			// resultCode 1 indica que la carga ha fallado
			if (resultCode == Constants.FAILURE_RESULT) {
				error = true;
				Log.i(TAG, "error en " + informacion);
			} else {
				error = false;
				Log.i(TAG, " correcto " + informacion);
			}
			gestionResultado(error, informacion);
		}
	}

	// AsyncTask para obtener las versiones del servidor
	private class getVersionesServidor extends AsyncTask<Void, Void, Void> {

		// Objeto para llamar API REST
		private MugiApi mugiapi;

		@Override
		protected Void doInBackground(Void... params) {
			// Inicialitzem l'adaptador al servidor RESTfull
			Retrofit adapter = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(com.telrotec.attgmugi.utils.Constants.API).build();
			mugiapi = adapter.create(MugiApi.class);

			Call<List<Versiones>> call = mugiapi.getVersiones();

			call.enqueue(new Callback<List<Versiones>>() {

				@Override
				public void onResponse(Call<List<Versiones>> call, Response<List<Versiones>> response) {
					// A null or empty body skips the reload, and the app goes on with the stored
					// data.
					if (response.body() != null && !response.body().isEmpty()) {
						List<Versiones> result = response.body();
						Log.i(TAG, "getVersionesServidor success VerionesBD " + versionesBD);
						// Only the first element of the server list is used; an empty list goes on
						// as an answer without body.
						versionesServer = result.get(0);
						// A reload is needed when nothing is stored locally or the stored versions
						// differ from the server's; setting esperarBD keeps navigation waiting
						// until gestionResultado finishes.
						if (versionesBD == null || !versionesBD.sonVersionesIguales(versionesServer)) {
							esperarBD = true;
							// With existing data, a new "updating" dialog replaces the first one.
							// On first install, the existing dialog only changes its message.
							if (bdInicializada) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								cargarBaseDatosVersiones(versionesServer);
								if (activityVisisble) {
									progressDialog = ProgressDialog.show(context, getResources().getString(R.string.espere), getResources().getString(R.string.actualizando), true);
								}
							} else {
								Log.i(TAG, "Instalo BD");
								progressDialog.setMessage(getResources().getString(R.string.actualizando));
								cargarBaseDatosVersiones(versionesServer);
							}
						} else {
							Log.i(TAG, "Veriones iguales");
						}

					} else {
						progressDialog.setMessage("Fallo al actualizar los datos de la aplicación, no se pudo comprobar la versión");
					}
					// Runs on every response. When the versions were equal, esperarBD stays false,
					// so navigation then waits only on the GPS permission flow.
					esperarGPS = true;
					checkPermision(activity);// gps
				}

				@Override
				public void onFailure(Call<List<Versiones>> call, Throwable t) {
					// As with an answer without body, the app goes on with the stored data.
					Log.i(TAG, "getVersiones failure " + t.getMessage());
					progressDialog.setMessage("Fallo al actualizar los datos de la aplicación, no se pudo comprobar la versión");
					esperarGPS = true;
					checkPermision(activity);// gps
				}
			});

			return null;
		}

	}
}
