package com.telrotec.attgmugi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Utilidades comunes: la foto de perfil guardada, el estado de la red y el cifrado del token.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Carga en la vista la foto de perfil guardada (Constants.PROFILE_FILE_NAME en los ficheros
     * privados de la app). Si no hay foto, la vista conserva su imagen por defecto.
     */
    public static void getMyProfileFile(CircleImageView imagen, Context context) {
        File fichero = new File(context.getFilesDir(), Constants.PROFILE_FILE_NAME);
        if (!fichero.exists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(fichero.getAbsolutePath());
        if (bitmap != null) {
            imagen.setImageBitmap(bitmap);
        } else {
            Log.i(TAG, "No se puede leer la foto de perfil");
        }
    }

    public static class Operations {

        /**
         * Indica si hay una red conectada.
         */
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        }
    }

    /**
     * Cifrado AES (CBC, PKCS5) con una clave de 128 bits sacada del SHA-256 de la clave dada.
     * El resultado es el IV seguido del texto cifrado, en Base64.
     */
    public static class Crypto {

        private final SecretKeySpec clave;

        public Crypto(String key) throws Exception {
            byte[] resumen = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            clave = new SecretKeySpec(resumen, 0, 16, "AES");
        }

        public String encrypt(String texto) throws Exception {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, clave, new IvParameterSpec(iv));
            byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
            byte[] salida = new byte[iv.length + cifrado.length];
            System.arraycopy(iv, 0, salida, 0, iv.length);
            System.arraycopy(cifrado, 0, salida, iv.length, cifrado.length);
            return Base64.encodeToString(salida, Base64.NO_WRAP);
        }
    }
}
