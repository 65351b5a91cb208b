// Stand-in for the MaterialShowcaseView library: MaterialShowcaseView, a help overlay added to the
// activity's decor view. It darkens the screen except its target's bounds (a circle, or a
// rectangle, optionally full width), shows its content text and its dismiss text as a button, and
// goes away on the button, or on any touch when dismiss-on-touch is set.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    static final String PREFS = "material_showcaseview_prefs";
    static final String PREFIJO = "status_";

    private final Activity actividad;
    private final LinearLayout caja;
    private final TextView contenido;
    private final Button boton;
    private final Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mascara = new Path();
    private View target;
    private boolean rectangulo;
    private boolean anchoCompleto;
    private boolean dismissOnTouch;
    long delay;
    Runnable alCerrar;

    MaterialShowcaseView(Activity actividad) {
        super(actividad);
        this.actividad = actividad;
        setWillNotDraw(false);
        pintura.setColor(0xdd000000);
        int margen = dp(32);
        caja = new LinearLayout(actividad);
        caja.setOrientation(LinearLayout.VERTICAL);
        caja.setPadding(margen, margen, margen, margen);
        contenido = new TextView(actividad);
        contenido.setTextColor(Color.WHITE);
        contenido.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        caja.addView(contenido);
        boton = new Button(actividad);
        boton.setVisibility(GONE);
        boton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cerrar();
            }
        });
        caja.addView(boton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(caja, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The overlay takes every touch, so nothing under it is reached while it shows.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouch) {
                    cerrar();
                }
            }
        });
    }

    public static void resetSingleUse(Context context, String showcaseID) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFIJO + showcaseID).apply();
    }

    private int dp(int valor) {
        return Math.round(valor * getResources().getDisplayMetrics().density);
    }

    void mostrar(long retraso) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actividad.isFinishing() || getParent() != null) {
                    return;
                }
                ViewGroup decor = (ViewGroup) actividad.getWindow().getDecorView();
                // The text goes to the half of the screen away from the target.
                int[] posicion = new int[2];
                boolean arriba = false;
                if (target != null) {
                    target.getLocationInWindow(posicion);
                    arriba = posicion[1] + target.getHeight() / 2 < decor.getHeight() / 2;
                }
                ((LayoutParams) caja.getLayoutParams()).gravity = arriba ? Gravity.BOTTOM : Gravity.TOP;
                ((LayoutParams) caja.getLayoutParams()).topMargin = arriba ? 0 : dp(48);
                ((LayoutParams) caja.getLayoutParams()).bottomMargin = arriba ? dp(48) : 0;
                // The overlay is added and shown at once, without the fade-in animation that the
                // library's view runs by default.
                decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, retraso);
    }

    /**
     * The view is removed at once, without the fade-out that the library's view plays by default
     * before it goes.
     */
    private void cerrar() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (alCerrar != null) {
            alCerrar.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mascara.reset();
        mascara.setFillType(Path.FillType.EVEN_ODD);
        mascara.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null && target.isShown() && target.getWidth() > 0) {
            int[] t = new int[2];
            int[] o = new int[2];
            target.getLocationInWindow(t);
            getLocationInWindow(o);
            float izda = t[0] - o[0];
            float arriba = t[1] - o[1];
            float dcha = izda + target.getWidth();
            float abajo = arriba + target.getHeight();
            float relleno = dp(8);
            if (rectangulo) {
                mascara.addRect(anchoCompleto ? 0 : izda - relleno, arriba - relleno,
                        anchoCompleto ? getWidth() : dcha + relleno, abajo + relleno, Path.Direction.CW);
            } else {
                mascara.addCircle((izda + dcha) / 2, (arriba + abajo) / 2,
                        Math.max(target.getWidth(), target.getHeight()) / 2f + relleno, Path.Direction.CW);
            }
        }
        canvas.drawPath(mascara, pintura);
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView vista;

        public Builder(Activity activity) {
            this.activity = activity;
            vista = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            vista.target = target;
            return this;
        }

        public Builder setContentText(int resId) {
            return setContentText(activity.getString(resId));
        }

        public Builder setContentText(CharSequence texto) {
            vista.contenido.setText(texto);
            return this;
        }

        public Builder setDismissText(int resId) {
            return setDismissText(activity.getString(resId));
        }

        public Builder setDismissText(CharSequence texto) {
            vista.boton.setText(texto);
            vista.boton.setVisibility(texto != null ? VISIBLE : GONE);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            vista.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder withRectangleShape() {
            return withRectangleShape(false);
        }

        public Builder withRectangleShape(boolean fullWidth) {
            vista.rectangulo = true;
            vista.anchoCompleto = fullWidth;
            return this;
        }

        public Builder setDelay(int delay) {
            vista.delay = delay;
            return this;
        }

        public MaterialShowcaseView build() {
            return vista;
        }

        public MaterialShowcaseView show() {
            vista.mostrar(vista.delay);
            return vista;
        }
    }
}
