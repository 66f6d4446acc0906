/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService (not the real SDK). The host
 * starts it with an intent of action {@link #ACTION_TOKEN_REFRESH}, which calls
 * {@link #onTokenRefresh()} on the service's worker thread.
 */
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService {

    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
    }

    public void onTokenRefresh() {
    }
}
