/*
 * Renews this app's Firebase topic subscriptions when the broadcast arrives, but only once
 * CMMessaging is initialised: the package topic first, then each custom topic. Any exception is
 * logged and dropped, so the receiver never throws.
 */
package com.tellato.android.messaging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tellato.android.messaging.CMMessaging;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Resubscribes to the package and custom topics when the charger is connected.
 */
public class ChargerSubscribeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (CMMessaging.isInitialised()) {
                // Dots become underscores, so a package "com.example.app" subscribes to
                // "com_example_app". Custom topics get the same rewrite.
                String packageTopic = context.getPackageName().replaceAll("\\.", "_");

                Log.d("CMMessaging", "subscribe to topic (by charger):" + packageTopic);
                FirebaseMessaging.getInstance().subscribeToTopic(packageTopic);

                String[] customTopics = CMMessaging.getCustomTopics();

                // A null or empty topic list leaves only the package subscription.
                if (customTopics != null && customTopics.length > 0) {
                    for (int i = 0; i < customTopics.length; i++) {
                        String topic = customTopics[i];
                        topic = topic.replaceAll("\\.", "_");

                        FirebaseMessaging.getInstance().subscribeToTopic(topic);

                        Log.d("CMMessaging", "Subscribed to custom topic  (by charger): " + topic);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("CMMessaging", "Subscribe to topic failed", e);
        }
    }

}
