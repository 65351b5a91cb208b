/*
 * Supplies the two pages and their tab titles for one of three screens, chosen by comparing
 * tipo_activity with fixed action strings. getItem and getPageTitle branch the same way, so page 0
 * and page 1 of each screen pair with matching titles. On the line-detail and stop-detail screens,
 * hayRed chooses the online or the offline fragment for page 0. The strings dato, dato2 and
 * agency_id given to the constructor are passed on unchanged to the fragments' newInstance
 * methods.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.fragments.HorariosLineasFragment;
import com.telrotec.attgmugi.fragments.HorariosParadaLineaFragment;
import com.telrotec.attgmugi.fragments.LineasFragment;
import com.telrotec.attgmugi.fragments.LineasParadaFragment;
import com.telrotec.attgmugi.fragments.LineasParadaFragmentOnline;
import com.telrotec.attgmugi.fragments.ParadasFragment;
import com.telrotec.attgmugi.fragments.ParadasLineaFragment;
import com.telrotec.attgmugi.fragments.ParadasLineaFragmentOnline;

public class TabsPagerAdapter extends SmartFragmentStatePagerAdapter {

    /**
     * Every screen kind has exactly two pages, so the only positions are 0 and 1.
     */
    private static int NUM_ITEMS = 2;
    private static final String TAG = TabsPagerAdapter.class.getSimpleName();
    /**
     * On the line-detail screen, the log in getItem labels dato as the line and dato2 as the
     * shape.
     */
    private String dato;
    private String dato2;
    private String agency_id;
    private Context context;
    /**
     * Must match one of the three action strings, or every page and title is null.
     */
    private String tipo_activity;
    /**
     * Set only at construction, so switching between online and offline fragments needs a new
     * adapter.
     */
    private boolean hayRed;

    public TabsPagerAdapter(FragmentManager fm, String dato, String dato2, String agency_id, String tipo_activity, Context context, boolean hayRed) {
        super(fm);
        this.dato = dato;
        this.tipo_activity = tipo_activity;
        this.context = context;
        this.hayRed = hayRed;
        this.dato2 = dato2;
        this.agency_id = agency_id;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, "getItem " + dato);
        // The string is compared with equals, so a null tipo_activity throws here.
        if(tipo_activity.equals("com.telrotec.attgmugi.activity.LINEASPARADAS")) {
            switch (position) {
                case 0: // Fragment # 0
                    return LineasFragment.newInstance(dato);
                case 1: // Fragment # 1
                    // The stops page on this screen gets dato and two empty strings.
                    return ParadasFragment.newInstance(dato, "", "");
                default:
                    return null;
            }
        } else if(tipo_activity.equals("com.telrotec.attgmugi.activity.DETALLELINEA")) {
            switch (position) {
                case 0: // Fragment # 0
                    // The online stops page also receives dato2; the offline one gets only dato
                    // and agency_id.
                    if(hayRed) {
                        Log.i(TAG, "Dato = linea = " + dato + " agency_id " + agency_id + " dato2 = shape = " + dato2);
                        return ParadasLineaFragmentOnline.newInstance(dato, agency_id, dato2);
                    } else {
                        return ParadasLineaFragment.newInstance(dato, agency_id);
                    }
                case 1: // Fragment # 1
                    return HorariosLineasFragment.newInstance(dato, agency_id);
                default:
                    return null;
            }
        } else if(tipo_activity.equals("com.telrotec.attgmugi.activity.DETALLEPARADA")) {
            switch (position) {
                case 0: // Fragment # 0
                    if(hayRed) {
                        // Without a network, the offline fragment gets the same single argument.
                        return LineasParadaFragmentOnline.newInstance(dato);
                    } else {
                        return LineasParadaFragment.newInstance(dato);
                    }
                case 1: // Fragment # 1
                    // The stop timetable receives dato, dato2 and agency_id in that order.
                    return HorariosParadaLineaFragment.newInstance(dato, dato2, agency_id);
                default:
                    return null;
            }
        }
        // Reached only when tipo_activity matches none of the three screens.
        return null;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        if(tipo_activity.equals("com.telrotec.attgmugi.activity.LINEASPARADAS")) {
            switch (position) {
                case 0: // Fragment # 0
                    return context.getResources().getString(R.string.tab_lineas);
                case 1: // Fragment # 1
                    return context.getResources().getString(R.string.tab_paradas);
                default:
                    return null;
            }
        } else if(tipo_activity.equals("com.telrotec.attgmugi.activity.DETALLELINEA")) {
            switch (position) {
                case 0: // Fragment # 0
                    // Titles follow getItem, so on this screen the stops tab comes first and
                    // timetables second.
                    return context.getResources().getString(R.string.tab_paradas);
                case 1: // Fragment # 1
                    return context.getResources().getString(R.string.tab_horarios);
                default:
                    return null;
            }
        } else if(tipo_activity.equals("com.telrotec.attgmugi.activity.DETALLEPARADA")) {
            switch (position) {
                case 0: // Fragment # 0
                    return context.getResources().getString(R.string.tab_informacion);
                case 1: // Fragment # 1
                    return context.getResources().getString(R.string.tab_horarios);
                default:
                    return null;
            }
        }
        return null;
    }
}
