/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not the real SDK): there is no push
 * service here, so subscribing to a topic sends nothing anywhere.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
    }
}
