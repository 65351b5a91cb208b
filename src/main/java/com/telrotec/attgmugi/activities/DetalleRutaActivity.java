/*
 * Shows one planned route: the Route comes from the application-wide GestorDatos and is drawn on a
 * Google map with start and end markers, summarised as a strip of travel-mode icons plus a
 * duration and time label, and listed segment by segment in an expandable list. The screen is
 * split vertically between a map container and a list container by LinearLayout weights, and
 * tamMapa and tamLista hold the target weights. The expand and collapse buttons and a downward
 * swipe on the list change those weights through setParamsAnimated. The weights survive recreation
 * through onSaveInstanceState and updateFromBundle. The route's steps can be emailed as HTML
 * through a Retrofit MugiApi call while a progress dialog is shown, and a retained DataFragment
 * tagged "data" is given the route.
 */
package com.telrotec.attgmugi.activities;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.adapters.ExpandableListAdapter;
import com.telrotec.attgmugi.api.MugiApi;
import com.telrotec.attgmugi.fragments.DataFragment;
import com.telrotec.attgmugi.utils.GestorDatos;
import com.telrotec.directions.DetalleTransito;
import com.telrotec.directions.Route;
import com.telrotec.directions.Segment;

import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Implements OnMapReadyCallback so onMapReady receives the map once the SupportMapFragment
 * requested in onCreate has it ready.
 */
public class DetalleRutaActivity extends BaseActivity
    implements OnMapReadyCallback {

  private static final String TAG = DetalleRutaActivity.class.getSimpleName();
  SupportMapFragment mMapFragment;
  ExpandableListView expandableListView;
  ExpandableListAdapter listAdapter;
  private Route route;
  private FrameLayout mapContainer;
  private LinearLayout listaContainer;
  private LinearLayout.LayoutParams paramLista;
  private LinearLayout.LayoutParams paramMap;
  private TextView vTiempos;
  private ImageButton expandir;
  private ImageButton contraer;
  private LinearLayout vLayout;
  /**
   * Raw screen Y of the last ACTION_DOWN on the list, compared with posy2 at ACTION_UP to detect a
   * downward swipe.
   */
  private float posy = 0;
  private float posy2 = 0;
  /**
   * Set by any ACTION_MOVE after the last touch down, so a plain tap is not taken for a swipe.
   */
  private boolean move = false;
  /**
   * Target weights for the map and list containers, always set as a pair summing to 1 (0.33/0.66,
   * 0.66/0.33, 1/0 or 0/1); null until updateFromBundle assigns them, and unboxed in
   * onSaveInstanceState and the touch listener.
   */
  private Float tamMapa;
  private Float tamLista;
  private MugiApi mugiapi;
  private DataFragment dataFragment;
  /**
   * Created when the user confirms sending, and dismissed by whichever enqueue callback runs.
   */
  private ProgressDialog progressDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detalle_ruta);
    GestorDatos mGestorDatos = ((GestorDatos) getApplicationContext());
    // getSegments and getPoints are later used without null checks, so a route must already be
    // stored in GestorDatos when this activity starts.
    route = mGestorDatos.getRoute();
    FragmentManager fm = getFragmentManager();

    // After recreation the fragment manager still holds the "data" fragment, so a new one is added
    // and given the route only on first creation.
    dataFragment = (DataFragment) fm.findFragmentByTag("data");

    // create the fragment and data the first time
    if (dataFragment == null) {
      // add the fragment
      dataFragment = new DataFragment();
      fm.beginTransaction().add(dataFragment, "data").commit();
      // store the route in the retained fragment
      dataFragment.setData(route);
    }
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.retroceder);

    // Iniciar el cliente retrofit para las llamadas al api
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    // BASIC logging records each request line and the response code and size, not the bodies.
    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(logging);
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(com.telrotec.attgmugi.utils.Constants.API)
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient.build())
        .build();
    // The service proxy is kept in a field because enviarEmail uses it later.
    mugiapi = retrofit.create(MugiApi.class);

    //Obtener el contenedor del mapa y de la lista

    mapContainer = (FrameLayout) findViewById(R.id.frame_Map);
    vTiempos = (TextView) findViewById(R.id.tiempos_linea);
    vLayout = (LinearLayout) findViewById(R.id.pasos_linea_layout);
    listaContainer = (LinearLayout) findViewById(R.id.lista_container);

    mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
    // onMapReady runs later and reads route, which is already assigned above.
    mMapFragment.getMapAsync(this);
    expandir = (ImageButton) findViewById(R.id.btn_expander);
    contraer = (ImageButton) findViewById(R.id.btn_contraer);
    expandir.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The next step is chosen from the container's current weight, not from tamMapa. For
        // example, 0.0 goes to 0.33/0.66, exactly 0.33 goes to 0.66/0.33, and anything else (0.66,
        // 1.0, or 0.5 mid-animation) goes to 1/0.
        paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
        if (paramMap.weight < 0.33f) {
          tamMapa = 0.33f;
          tamLista = 0.66f;
        } else if (paramMap.weight == 0.33f) {
          tamMapa = 0.66f;
          tamLista = 0.33f;
        } else {
          tamMapa = 1.0f;
          tamLista = 0.0f;
        }
        setParamsAnimated(tamMapa, tamLista);
      }
    });

    contraer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        paramMap = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
        // Weight 0.33 or less hides the map fully (0/1), and the toast tells how to bring it back.
        // Exactly 0.66 goes to 0.33/0.66, and anything else, such as 1.0, goes to 0.66/0.33.
        if (paramMap.weight <= 0.33f) {
          Toast.makeText(DetalleRutaActivity.this, R.string.mostrar_mapa, Toast.LENGTH_LONG).show();
          tamMapa = 0.0f;
          tamLista = 1.0f;
        } else if (paramMap.weight == 0.66f) {
          tamMapa = 0.33f;
          tamLista = 0.66f;
        } else {
          tamMapa = 0.66f;
          tamLista = 0.33f;
        }
        setParamsAnimated(tamMapa, tamLista);
      }
    });
    expandableListView = (ExpandableListView) findViewById(R.id.listExp);
    listAdapter = new ExpandableListAdapter(this, route.getSegments());
    expandableListView.setAdapter(listAdapter);
    // Attaches the swipe listener that can show the map again while it is hidden.
    expandableListView.setOnTouchListener(listener);

    // cargarRuta fills the icon strip and label. updateFromBundle must run before any
    // setParamsAnimated call, because its setParams is the only place paramLista is first
    // assigned.
    cargarRuta();
    updateFromBundle(savedInstanceState);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up navigation opens PlanificadorActivity explicitly and finishes this screen.
        Intent intent = new Intent(this, PlanificadorActivity.class);
        startActivity(intent);
        finish();
        break;
      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();

    // Besides the default back handling, starts PlanificadorActivity and finishes this activity.
    Intent intent = new Intent(this, PlanificadorActivity.class);
    startActivity(intent);
    finish();
  }

  @Override public void onMapReady(GoogleMap mMap) {
    // Needs at least one point; with a single point, start and end are the same LatLng.
    LatLng start = route.getPoints().get(0);
    LatLng end = route.getPoints().get(route.getPoints().size() - 1);

    CameraUpdateFactory.newLatLng(start);
    // definir la posición inicial y el nivel de zoom
    CameraPosition.Builder mPosicionZoom = new CameraPosition.Builder();
    mPosicionZoom.target(start);
    // The camera is centred on the start at zoom 14; it is not fitted to the whole route.
    mPosicionZoom.zoom(14);
    //actualizar la posición
    CameraUpdate updateposition = CameraUpdateFactory.newCameraPosition(mPosicionZoom.build());
    mMap.moveCamera(updateposition);
    PolylineOptions rectOptions = new PolylineOptions();
    rectOptions.color(getResources().getColor(R.color.primary_dark));
    rectOptions.width(13);
    // Points are joined in list order into one 13-pixel line in the primary_dark colour.
    rectOptions.addAll(route.getPoints());
    mMap.addPolyline(rectOptions);
    MarkerOptions opt = new MarkerOptions();

    opt.position(start);
    opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_blue));

    mMap.addMarker(opt);

    // A fresh MarkerOptions gives the end marker its own position and icon.
    opt = new MarkerOptions();

    opt.position(end);
    opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_green));

    mMap.addMarker(opt);
  }

  /**
   * Zero height with a weight lets the parent LinearLayout share its height by weight. This also
   * replaces paramMap and paramLista, whose weights setParamsAnimated uses as starting values.
   */
  private void setParams(Float f1, Float f2) {
    paramMap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, f1);
    paramLista = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, f2);
    mapContainer.setLayoutParams(paramMap);
    listaContainer.setLayoutParams(paramLista);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Unboxes both weights, so they must be non-null by now, which updateFromBundle in onCreate
    // ensures.
    outState.putFloat("tamMapa", tamMapa);
    outState.putFloat("tamLista", tamLista);
  }

  public void updateFromBundle(Bundle savedInstanceState) {
    Log.i(TAG, "onActivityCreated");

    // On first launch the defaults are a third for the map and two thirds for the list; after
    // recreation the saved pair is restored.
    if (savedInstanceState != null) {
      tamMapa = savedInstanceState.getFloat("tamMapa");
      tamLista = savedInstanceState.getFloat("tamLista");
    } else {
      tamLista = 0.66f;
      tamMapa = 0.33f;
    }
    // Establece los view con los parametros establecidos

    setParams(tamMapa, tamLista);
  }

  /**
   * Builds the icon strip and a label of duration, optional departure and optional arrival. For
   * example, "25 min" with departure "10:05" and arrival "10:30" gives "25 min  /  10:05-10:30"; a
   * null time is left out with its separator.
   */
  private void cargarRuta() {
    // true when the previous segment was a transit one, to separate consecutive icons
    boolean marcar = false;
    String salidaHora = "";
    String llegadaHora = "";
    String tiempo;
    if (route.getDeparture_time() != null) {
      salidaHora = "  /  " + route.getDeparture_time();
    }
    if (route.getArrival_time() != null) {
      llegadaHora = "-" + route.getArrival_time();
    }
    tiempo = route.getDurationText() + salidaHora + llegadaHora;
    List<Segment> segmentos = route.getSegments();
    // Only WALKING and TRANSIT segments add views, so any other travel mode adds nothing to the
    // strip.
    for (int i = 0; i < segmentos.size(); i++) {
      ImageView image;
      if (segmentos.get(i).getTravel_mode().equals("WALKING")) {
        image = new ImageView(getApplicationContext());
        image.setBackgroundResource(R.drawable.caminar);
        vLayout.addView(image);
        // A walking icon resets the flag, so no spacer follows it.
        marcar = false;
      } else if (segmentos.get(i).getTravel_mode().equals("TRANSIT")) {
        DetalleTransito detalle = segmentos.get(i).getDetalleTransito();
        image = new ImageView(getApplicationContext());
        // A 10-pixel spacer separates a transit icon from a directly preceding transit segment's
        // icon or line label.
        if (marcar) {
          View v = new View(getApplicationContext());
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10,
              LinearLayout.LayoutParams.MATCH_PARENT);
          v.setLayoutParams(lp);
          vLayout.addView(v);
        }
        Log.i(TAG, "detalle de transito: " + detalle.getTipoVehiculo());
        // BUS uses the bus icon, HEAVY_RAIL the train icon, and any other non-null type the metro
        // icon. A null type leaves the image without a background, but it is still added.
        if (detalle.getTipoVehiculo() != null) {
          if (detalle.getTipoVehiculo().equals("BUS")) {
            image.setBackgroundResource(R.drawable.bus);
          } else if (detalle.getTipoVehiculo().equals("HEAVY_RAIL")) {
            image.setBackgroundResource(R.drawable.tren);
          } else {
            image.setBackgroundResource(R.drawable.metro);
          }
        }
        vLayout.addView(image);
        // The constant-first equals copes with a null vehicle type. Only buses with a non-empty
        // short name get the red line label with white text after the icon.
        if ("BUS".equals(detalle.getTipoVehiculo())
            && detalle.getShort_name_Linea() != null
            && !detalle.getShort_name_Linea().isEmpty()) {
          TextView linea = new TextView(getApplicationContext());
          // Start padding of 0dp and end padding of 7dp, converted to pixels for the current
          // screen density.
          linea.setPaddingRelative(
              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f,
                  getApplicationContext().getResources().getDisplayMetrics()), 0,
              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f,
                  getApplicationContext().getResources().getDisplayMetrics()), 0);
          linea.setText(detalle.getShort_name_Linea());
          linea.setTextSize(16);
          linea.setGravity(Gravity.CENTER);
          linea.setBackgroundColor(Color.RED);
          linea.setTextColor(Color.WHITE);
          LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.MATCH_PARENT);
          linea.setLayoutParams(lp);
          vLayout.addView(linea);
        }
        marcar = true;
      }
    }
    vTiempos.setText(tiempo);
  }

  public void sendMensaje(View view) {
    // The message is built before the dialog opens, from the route as it is now.
    String mensaje = obtenerPasosRuta(route);
    AlertDialog.Builder builder = new AlertDialog.Builder(DetalleRutaActivity.this);
    builder.setTitle(R.string.enviar_ruta_correo);
    builder.setMessage(R.string.email_destino);
    final EditText input = new EditText(this);
    input.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
    builder.setView(input);
    builder.setIcon(R.drawable.logo);
    builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // The address is taken from the text field as typed and sent with the prebuilt message.
        String correo = input.getText().toString();
        enviarEmail(correo, mensaje);
        // The dialog is assigned right after enqueue. Retrofit delivers callbacks later on the
        // main thread, so the field is set before either callback runs.
        progressDialog = ProgressDialog.show(DetalleRutaActivity.this,
            getResources().getString(R.string.espere),
            getResources().getString(R.string.enviando_mensaje), true);
      }
    });
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    builder.show();
  }

  /**
   * Each top-level instruction is followed by a break, and its sub-steps are prefixed with " - ".
   * For example, one walking segment with the sub-step "Turn left", then a bus segment, gives
   * "<html>Walk<br /> - Turn left\n<br />Take bus<br /></html>".
   */
  private String obtenerPasosRuta(Route route) {
    List<Segment> segmentos = route.getSegments();
    String mensaje = "<html>";
    for (int i = 0; i < segmentos.size(); i++) {

      mensaje += segmentos.get(i).getInstruction() + "<br />";

      List<Segment> subSegmentos = segmentos.get(i).getSubSegments();
      if (subSegmentos != null) {

        for (int j = 0; j < subSegmentos.size(); j++) {
          mensaje += " - " + subSegmentos.get(j).getInstruction() + "\n<br />";
        }
      }
    }
    mensaje += "</html>";
    return mensaje;
  }

  public void enviarEmail(String destinatario, String mensaje) {
    String mSubject = getResources().getString(R.string.pasos_ruta);
    // The subject comes from resources, and the address and HTML body are passed unchanged.
    Call<Boolean> call = mugiapi.sendMensaje(destinatario, mSubject, mensaje, "0");

    call.enqueue(new Callback<Boolean>() {
      @Override
      public void onResponse(Call<Boolean> call, Response<Boolean> response) {
        Boolean success = response.body();
        // Only a body of true counts as success; a null body, such as on a non-2xx response, shows
        // the error toast.
        if (success != null && success) {
          Toast.makeText(DetalleRutaActivity.this, R.string.mensaje_enviado, Toast.LENGTH_SHORT)
              .show();
          // On success the screen closes after the toast.
          DetalleRutaActivity.this.finish();
        } else {
          Toast.makeText(DetalleRutaActivity.this, R.string.error_envio_mensaje, Toast.LENGTH_SHORT)
              .show();
        }
        // Dismissed in both branches, so the dialog never stays up after a reply.
        progressDialog.dismiss();
      }

      @Override
      public void onFailure(Call<Boolean> call, Throwable t) {
        Log.i(TAG, "error " + t.getMessage());
        Toast.makeText(DetalleRutaActivity.this, R.string.error_conexion, Toast.LENGTH_SHORT)
            .show();
        progressDialog.dismiss();
      }
    });
  }

  /**
   * Returning false lets the list still scroll and expand groups normally; the listener only
   * watches the gesture.
   */
  View.OnTouchListener listener = new View.OnTouchListener() {
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {

      // with the map hidden and the list at its top, a downward swipe shows the map again
      if (tamMapa == 0 && expandableListView.getFirstVisiblePosition() == 0) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            posy = motionEvent.getRawY();
            move = false;
            break;
          case MotionEvent.ACTION_UP:
            Log.i(TAG, " move " + move + " posy2 " + posy2 + " posy " + posy);
            // Screen Y grows downward, so posy2 > posy means the finger ended lower. For example,
            // down at 300 and up at 450 after moving restores 0.33/0.66.
            posy2 = motionEvent.getRawY();

            // Only a gesture that moved since its own touch down counts as a swipe.
            if (move == true && posy2 > posy) {
              // Setting a non-zero tamMapa turns the listener off until the map is hidden again.
              tamLista = 0.66f;
              tamMapa = 0.33f;
              setParamsAnimated(tamMapa, tamLista);
            }

            break;
          case MotionEvent.ACTION_MOVE:
            move = true;
            break;
        }
      }

      return false;
    }
  };

  public void verAyuda(View view) {
    Intent i = new Intent(this, BrowserActivity.class);
    Locale locale = getResources().getConfiguration().locale;
    Log.i(TAG, "locale " + locale.getLanguage());
    // Spanish locales get the Spanish help page and all others the default one, passed under the
    // "URL" extra.
    if (locale.getLanguage().equals("es")) {
      i.putExtra("URL", "https://www.transit-portal.example/index.php/es/");
    } else {
      i.putExtra("URL", "https://www.transit-portal.example/");
    }
    startActivity(i);
  }

  private void presentShowcaseSequence() {
    // Clearing the single-use record stored under TAG lets the tour show again, not only on its
    // first run.
    MaterialShowcaseView.resetSingleUse(DetalleRutaActivity.this, TAG);
    ShowcaseConfig config = new ShowcaseConfig();
    config.setDelay(500); // half second between each showcase view
    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TAG);
    ImageView botonSendmail = (ImageView) findViewById(R.id.boton_sendmail);

    sequence.setConfig(config);
    sequence.addSequenceItem(
        new MaterialShowcaseView.Builder(this)
            .setTarget(mapContainer)
            .setContentText(R.string.ayuda_detalle_ruta_1)
            .setDismissOnTouch(true)
            .withRectangleShape()
            .build()
    );

    sequence.addSequenceItem(
        new MaterialShowcaseView.Builder(this)
            .setTarget(contraer)
            .setContentText(R.string.ayuda_detalle_ruta_2)
            .setDismissOnTouch(true)
            .withRectangleShape()
            .build()
    );

    sequence.addSequenceItem(
        new MaterialShowcaseView.Builder(this)
            .setTarget(expandir)
            .setContentText(R.string.ayuda_detalle_ruta_3)
            .setDismissOnTouch(true)
            .withRectangleShape()
            .build()
    );

    sequence.addSequenceItem(
        new MaterialShowcaseView.Builder(this)
            .setTarget(vTiempos)
            .setContentText(R.string.ayuda_detalle_ruta_4)
            .setDismissOnTouch(true)
            .withRectangleShape()
            .build()
    );

    sequence.addSequenceItem(
        new MaterialShowcaseView.Builder(this)
            .setTarget(botonSendmail)
            .setContentText(R.string.ayuda_detalle_ruta_5)
            .setDismissOnTouch(true)
            .withRectangleShape()
            .build()
    );

    sequence.addSequenceItem(
        new MaterialShowcaseView.Builder(this)
            .setTarget(vLayout)
            .setContentText(R.string.ayuda_detalle_ruta_6)
            .setDismissOnTouch(true)
            .withRectangleShape()
            .build()
    );

    // Targets the first list row currently laid out, so the list must have rows on screen when the
    // tour starts.
    sequence.addSequenceItem(
        new MaterialShowcaseView.Builder(this)
            .setTarget(expandableListView.getChildAt(0))
            .setContentText(R.string.ayuda_detalle_ruta_7)
            .setDismissOnTouch(true)
            .withRectangleShape()
            .build()
    );

    // Shows the seven steps in the order added, half a second apart, each closed by a touch.
    sequence.start();
  }

  /**
   * Animates both weights together over 1000 ms, starting from the weights in paramMap and
   * paramLista. Each frame installs new layout params, which triggers a relayout; for example,
   * going from 0.33/0.66 to 0.66/0.33 passes about 0.5/0.5 halfway.
   */
  private void setParamsAnimated(Float md, Float ld) {
    ValueAnimator anim1 = ValueAnimator.ofFloat(paramMap.weight, md);
    anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Float val = (Float) valueAnimator.getAnimatedValue();
        paramMap =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, val);
        mapContainer.setLayoutParams(paramMap);
      }
    });
    ValueAnimator anim2 = ValueAnimator.ofFloat(paramLista.weight, ld);
    anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Float val = (Float) valueAnimator.getAnimatedValue();
        paramLista =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
                val);

        listaContainer.setLayoutParams(paramLista);
      }
    });
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(anim1, anim2);
    animatorSet.setDuration(1000);
    animatorSet.start();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Gives the route to the retained fragment again as the activity is destroyed.
    dataFragment.setData(route);
  }
}
