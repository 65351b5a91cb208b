// Stand-in for the MaterialShowcaseView library: MaterialShowcaseSequence, which shows its items one
// after another (each after the configured delay, the next when the previous is dismissed). Its id,
// once shown, is remembered in SharedPreferences and the sequence is not shown again until
// MaterialShowcaseView.resetSingleUse forgets it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity actividad;
    private final String id;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private int siguiente;

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        actividad = activity;
        id = sequenceID;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView vista) {
        items.add(vista);
    }

    public void addSequenceItem(View target, String content, String dismissText) {
        addSequenceItem(new MaterialShowcaseView.Builder(actividad).setTarget(target)
                .setContentText(content).setDismissText(dismissText).build());
    }

    public void start() {
        SharedPreferences prefs = actividad.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE);
        if (items.isEmpty() || prefs.getBoolean(MaterialShowcaseView.PREFIJO + id, false)) {
            return;
        }
        prefs.edit().putBoolean(MaterialShowcaseView.PREFIJO + id, true).apply();
        mostrarSiguiente();
    }

    private void mostrarSiguiente() {
        if (siguiente >= items.size()) {
            return;
        }
        MaterialShowcaseView vista = items.get(siguiente++);
        vista.alCerrar = new Runnable() {
            @Override
            public void run() {
                mostrarSiguiente();
            }
        };
        vista.mostrar(config != null ? config.delay : vista.delay);
    }
}
