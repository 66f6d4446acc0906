/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not the real SDK). The host
 * starts it with an intent of action {@link #ACTION_MESSAGING_EVENT}; the intent's string extras
 * become the message data, except "from", the sender. The message is handed to
 * {@link #onMessageReceived(RemoteMessage)} on the service's worker thread.
 */
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends IntentService {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String from = null;
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if ("from".equals(key)) {
                        from = String.valueOf(value);
                    } else if (value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(from, data));
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
