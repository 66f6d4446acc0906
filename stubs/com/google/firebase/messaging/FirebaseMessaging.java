/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not the real SDK): subscribing keeps
 * the topic in a set that can be read back; nothing is sent anywhere.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    /** The topics subscribed so far, in order (the live set). */
    public Set<String> getSubscribedTopics() {
        return mTopics;
    }
}
