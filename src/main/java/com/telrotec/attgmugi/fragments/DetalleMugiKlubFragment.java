/*
 * Detail screen for one MugiKlub item passed in through newInstance. onCreateView fills in an icon
 * and label for the item's main category, the title, an HTML description in a WebView and an image
 * loaded with Picasso. It also wires two actions: opening PlanificadorActivity with the item's
 * coordinates as the destination, and opening BrowserActivity on the item's URL. The planner
 * action is made visible only when both coordinates are present and not empty. getTitulo exposes
 * the title view once the view exists.
 */
package com.telrotec.attgmugi.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.activities.BrowserActivity;
import com.telrotec.attgmugi.activities.PlanificadorActivity;
import com.telrotec.attgmugi.model.MugiKlub;
import com.squareup.picasso.Picasso;

public class DetalleMugiKlubFragment extends Fragment {
    private static final String TAG= DetalleMugiKlubFragment.class.getSimpleName();
    private static final String MUGIKLUB= "mugiklub";
    private MugiKlub mugiKlub;
    TextView textoTitulo;

    public static DetalleMugiKlubFragment newInstance(MugiKlub mMugiKlub) {
        DetalleMugiKlubFragment fragment = new DetalleMugiKlubFragment();
        Bundle args = new Bundle();
        args.putParcelable(MUGIKLUB, mMugiKlub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreateView depends on mugiKlub being set here; without arguments it stays null.
            mugiKlub = getArguments().getParcelable(MUGIKLUB);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalle_mugi_klub, container, false);
        ImageView imagenTipoEvento = (ImageView) view.findViewById(R.id.imagen_tipo_evento);
        TextView textoTipoEvento = (TextView) view.findViewById(R.id.text_tipo_evento);
        textoTitulo = (TextView) view.findViewById(R.id.titulo_detalle);
        ImageView imagenDetalle = (ImageView) view.findViewById(R.id.imagen_detalle);
        WebView descripcionDetalle = (WebView) view.findViewById(R.id.descripcion_detalle);
        RelativeLayout iraPlanificador = (RelativeLayout) view.findViewById(R.id.iraPlanificador);
        TextView iraWeb = (TextView) view.findViewById(R.id.iraWeb);

        iraPlanificador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is shown only when both coordinates are non-empty, but a non-numeric
                // value still makes parseDouble throw NumberFormatException.
                if (mugiKlub.getLatitud() != null && mugiKlub.getLongitud() != null) {
                //llamar al planificador en modo destino
                    LatLng destino=new LatLng(Double.parseDouble(mugiKlub.getLatitud()),Double.parseDouble(mugiKlub.getLongitud()));

                    Bundle bundle = new Bundle();
                    // PlanificadorActivity receives the point under "latlon", with
                    // "origen/Destino" set to "destino". Both keys are plain strings shared with
                    // the receiving side.
                    bundle.putString("origen/Destino", "destino");
                    bundle.putParcelable("latlon", destino);

                        //llamamos al activity planificador a traves de su classname
                        Intent intent= new Intent(getContext(),PlanificadorActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                } else {
                    Toast.makeText(getContext(),R.string.evento_no_ubicacion,Toast.LENGTH_SHORT).show();
                }
            }
        });
        iraWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent myIntent=new Intent(getActivity(), BrowserActivity.class);
                    // The item's URL goes under the "URL" extra exactly as stored, null included.
                    myIntent.putExtra("URL",mugiKlub.getUrl());
                    startActivity(myIntent);
            }
        });

        //dependiendo de la categoria icono diferente
        final int SORTEOS= 0;
        final int AGENDA = 1;
        final int BENEFICIOS = 2;
        final int CONCURSOS = 3;
        final int OPINA = 4;


        // tipoEvento maps the category name onto the local constants, with -1 for any name not
        // listed.
        int tipoEvento;
        // The comparison is case-sensitive, so "Sorteos" falls to default. A null category makes
        // the string switch throw NullPointerException.
        switch (mugiKlub.getCategoria_principal()) {
            case "sorteos" :
                tipoEvento = SORTEOS;
                break;
            case "agenda" :
                tipoEvento = AGENDA;
                break;
            case "beneficios" :
                tipoEvento = BENEFICIOS;
                break;
            case "concursos" :
                tipoEvento = CONCURSOS;
                break;
            case "opina" :
                tipoEvento = OPINA;
                break;
            default :
                tipoEvento = -1;
        }

        // A value of -1 matches no case, so the icon keeps whatever the layout defines.
        switch (tipoEvento) {
            case SORTEOS : imagenTipoEvento.setImageResource(R.drawable.sorteo);
                break;
            case AGENDA : imagenTipoEvento.setImageResource(R.drawable.agenda);
                break;
            case BENEFICIOS: imagenTipoEvento.setImageResource(R.drawable.beneficio);
                break;
            case CONCURSOS: imagenTipoEvento.setImageResource(R.drawable.concurso);
                break;
            case OPINA: imagenTipoEvento.setImageResource(R.drawable.encuesta);
                break;
        }

        String categoriaPrincipal = mugiKlub.getCategoria_principal();
        // Capitalises the label, so "AGENDA" becomes "Agenda". An empty category makes
        // substring(0,1) throw StringIndexOutOfBoundsException.
        textoTipoEvento.setText(categoriaPrincipal.substring(0,1).toUpperCase() + categoriaPrincipal.substring(1).toLowerCase());
        textoTitulo.setText(mugiKlub.getTitle());

        // Inside CDATA fromHtml hands the markup back as text, so the WebView receives the
        // justified body.
        String s = Html.fromHtml("<![CDATA[<body style=\"text-align:justify;\">"
                + mugiKlub.getIntrotext()
                + "</body>]]>").toString();

        // The charset travels in the MIME type, and with a null encoding the data is not treated
        // as base64.
        descripcionDetalle.loadData(s,
                "text/html; charset=UTF-8", null);

        String url= mugiKlub.getImagen();
        if (url == null || url.isEmpty()) {
            // Picasso rejects an empty path and shows no error image for null, so both are
            // replaced with a fixed non-empty string. If that fails to load, error() shows
            // R.drawable.imagen_base.
            url="xxx";
        }

        // fit() scales the image to the ImageView's measured size, which delays the request until
        // layout has run.
        Picasso.with(getActivity())
                .load(url)
                .error(R.drawable.imagen_base)
                .fit()
                .into(imagenDetalle);


        // The planner button shows only when both coordinates are present and not empty.
        if (mugiKlub.getLatitud() != null && mugiKlub.getLongitud() != null && !mugiKlub.getLatitud().isEmpty() && !mugiKlub.getLongitud().isEmpty()) {
            // Nothing hides the button here, so without coordinates it keeps the visibility set in
            // the layout.
            iraPlanificador.setVisibility(View.VISIBLE);
        }



        return view;
    }

    public View getTitulo() {
        // Returns null until onCreateView has run.
        return textoTitulo;
    }

}
