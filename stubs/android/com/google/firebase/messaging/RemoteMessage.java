// Stand-in for Firebase Cloud Messaging: RemoteMessage, read from the Bundle in which the messaging
// service delivers a message. "from" is the sender, "gcm.notification.title" and
// "gcm.notification.body" the notification part, and every other plain string extra (not "gcm."
// or "google.") the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String TITULO = "gcm.notification.title";
    private static final String CUERPO = "gcm.notification.body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> datos = new HashMap<>();
        for (String clave : bundle.keySet()) {
            Object valor = bundle.get(clave);
            if (valor instanceof String && !clave.equals("from")
                    && !clave.startsWith("gcm.") && !clave.startsWith("google.")) {
                datos.put(clave, (String) valor);
            }
        }
        return datos;
    }

    public Notification getNotification() {
        if (!bundle.containsKey(TITULO) && !bundle.containsKey(CUERPO)) {
            return null;
        }
        return new Notification(bundle.getString(TITULO), bundle.getString(CUERPO));
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
