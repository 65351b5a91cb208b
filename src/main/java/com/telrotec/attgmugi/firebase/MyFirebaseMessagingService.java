/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new token is encrypted with
 * Utils.Crypto and passed to sendRegistrationToServer, which writes it into the app's private
 * SharedPreferences. onNewToken then records under Constants.SENT_TOKEN_TO_SERVER whether that
 * worked. An incoming message with a notification payload becomes a system notification that opens
 * HomeActivity, while a data payload is only logged.
 */
package com.telrotec.attgmugi.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.activities.HomeActivity;
import com.telrotec.attgmugi.utils.Constants;
import com.telrotec.attgmugi.utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Canal de las notificaciones, que Android 8 o posterior exige.
     */
    private static final String CANAL = "mugi";

    /**
     * Called when a new FCM token is generated; the token is encrypted and stored.
     */

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token");
        SharedPreferences prefs= getSharedPreferences(Constants.MY_SHARED_PREFERENCES,MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        try {
            // Any exception thrown while encrypting or storing lands in the catch below, which
            // marks the token as not sent.
            String s2= new Utils.Crypto("CRYPTO_KEY_PLACEHOLDER").encrypt(s);
            Log.i(TAG,"Encipto Token");
            sendRegistrationToServer(s2);
            // The flag is set to true even when sendRegistrationToServer skipped an empty token,
            // because that method reports nothing back.
            editor.putBoolean(Constants.SENT_TOKEN_TO_SERVER, true).apply();


        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Writing false means a failed refresh does not leave an earlier true value in place.
            editor.putBoolean(Constants.SENT_TOKEN_TO_SERVER, false).apply();;
        }
    }

    /**
     * Stores the (encrypted) token in the shared preferences.
     */
    private void sendRegistrationToServer(String token) {
        Log.i(TAG,"sendRegistrationToServer");
        SharedPreferences prefs= getSharedPreferences(Constants.MY_SHARED_PREFERENCES,MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();

        // An empty token leaves any previously stored Constants.TOKEN untouched.
        if (!token.isEmpty()) {
            editor.putString(Constants.TOKEN, token);
            editor.apply();
        }
    }




    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // handleNow only logs, so the data payload's contents go unused.
            handleNow();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            RemoteMessage.Notification notification= remoteMessage.getNotification();
            Log.i(TAG, "Message Notification : " + notification.toString() );
            sendNotification(notification);
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM notification received.
     */
    private void sendNotification(RemoteMessage.Notification notification) {
        Log.i(TAG,"sendNotification " + notification.getBody());
        Intent intent = new Intent(this,HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and finishes the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire once. Every notification uses the same
        // request code, 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, CANAL)
                        .setSmallIcon(R.drawable.ic_stat_logo_transp)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBody()))
                        .setContentIntent(pendingIntent);

        //sacamos la notificacion
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (Android O). Creating a channel whose id
        // already exists does not reset its importance, so repeating the call on every
        // notification keeps the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CANAL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // With the fixed id 0, each new notification replaces the previous one rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }


}
