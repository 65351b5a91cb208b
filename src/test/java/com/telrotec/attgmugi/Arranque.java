package com.telrotec.attgmugi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telrotec.attgmugi.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a user would: from the launcher's SplashActivity, against the stand-in server,
 * with the permission dialog answered "allow" and a GPS fix, until the home screen shows; then
 * prints what the screen shows and saves a picture of it (target/home.png).
 * Run with: mvn -q test-compile exec:exec@arrancar
 */
@RunWith(CorredorMugi.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    public static void main(String[] args) {
        Result resultado = JUnitCore.runClasses(Arranque.class);
        for (Failure fallo : resultado.getFailures()) {
            System.out.println(fallo.getTrace());
        }
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void arrancar() throws IOException {
        ActivityController<HomeActivity> home = Anfitrion.arrancar();
        final TextView direccion = home.get().findViewById(R.id.texto_abajo);
        Anfitrion.esperar(() -> direccion.getText().length() > 0);
        View raiz = home.get().getWindow().getDecorView().getRootView();
        System.out.println("Home: " + Anfitrion.textos(raiz));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("Diálogo: " + Anfitrion.textos(dialogo.getWindow().getDecorView()));
        }
        guardar(raiz, new File(System.getProperty("user.dir"), "target/home.png"));
    }

    private static void guardar(View raiz, File fichero) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap imagen = Bitmap.createBitmap(Math.max(1, raiz.getWidth()), Math.max(1, raiz.getHeight()), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        fichero.getParentFile().mkdirs();
        try (FileOutputStream salida = new FileOutputStream(fichero)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: " + fichero);
    }
}
