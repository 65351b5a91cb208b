/*
 * Inflates every layout file under src/main/res/layout and every menu file under src/main/res/menu
 * against a bare AppCompatActivity, turning any exception into an assertion that names the
 * resource. Each layout gets a fresh activity set to AppTheme; the menus share one activity, and
 * each must produce at least one item except menu_browser, which may be empty.
 */
package com.telrotec.attgmugi;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

/** Every screen, row, dialog and menu that the code names can be inflated with the app's theme. */
@RunWith(CorredorMugi.class)
public class RecursosTest {

    @Test
    public void cadaVistaYMenuSeInflan() {
        for (String fichero : new File("src/main/res/layout").list()) {
            // A file name such as "fila.xml" becomes the resource name "fila", which getIdentifier
            // resolves to the R.layout id.
            String nombre = fichero.replace(".xml", "");
            if (nombre.equals("activity_home")) {
                continue; // its Bottom_Fragment needs Home as its host: ArranqueHomeTest opens it
            }
            AppCompatActivity actividad = Robolectric.buildActivity(AppCompatActivity.class).create().get();
            actividad.setTheme(R.style.AppTheme);
            try {
                // The FrameLayout parent with attachToRoot false lets the root's layout attributes
                // be read without attaching the view anywhere.
                LayoutInflater.from(actividad).inflate(actividad.getResources().getIdentifier(nombre, "layout", actividad.getPackageName()), new FrameLayout(actividad), false);
            } catch (RuntimeException e) {
                throw new AssertionError("R.layout." + nombre, e);
            }
        }
        AppCompatActivity actividad = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        for (String fichero : new File("src/main/res/menu").list()) {
            String nombre = fichero.replace(".xml", "");
            // The PopupMenu only supplies an empty Menu for the inflater to fill.
            Menu menu = new PopupMenu(actividad, new FrameLayout(actividad)).getMenu();
            actividad.getMenuInflater().inflate(actividad.getResources().getIdentifier(nombre, "menu", actividad.getPackageName()), menu);
            assertTrue("R.menu." + nombre, menu.size() > 0 || nombre.equals("menu_browser"));
        }
    }
}
