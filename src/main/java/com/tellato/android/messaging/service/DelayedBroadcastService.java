/*
 * Relays a delayed push. When started with a "remote_message_data" extra, it rebroadcasts that
 * data as "cm_messaging_action" to its own package, then stops itself.
 */
package com.tellato.android.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tellato.android.messaging.Const;

public class DelayedBroadcastService extends Service implements Const{
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent bIntent = new Intent("cm_messaging_action");
        bIntent.setPackage(getPackageName());

        // The intent can be null when the system restarts the service, and then nothing is sent.
        if (intent != null && intent.getSerializableExtra("remote_message_data") != null) {
            Log.d("CMMessaging", "launching delayed intent");
            bIntent.putExtra("remote_message_data", intent.getSerializableExtra("remote_message_data"));
            sendBroadcast(bIntent);
        } else {
            Log.d("CMMessaging", "no extras for delayed intent");
        }

        // stopSelf(startId) stops the service only if no newer start request has arrived.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }
}
