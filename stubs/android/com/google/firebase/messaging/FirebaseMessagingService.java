// Stand-in for Firebase Cloud Messaging: FirebaseMessagingService, a plain Service. An Intent with
// action com.google.firebase.MESSAGING_EVENT is a message: its extras become a RemoteMessage for
// onMessageReceived. An Intent with action com.google.firebase.messaging.NEW_TOKEN carries a new
// registration token in the extra "token" for onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACCION_MENSAJE = "com.google.firebase.MESSAGING_EVENT";
    static final String ACCION_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACCION_MENSAJE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        } else if (intent != null && ACCION_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
