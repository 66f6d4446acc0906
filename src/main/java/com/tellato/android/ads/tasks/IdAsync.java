package com.tellato.android.ads.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

/**
 * Reads the user id, the device's ANDROID_ID, off the main thread and hands it to the callback on
 * the main thread.
 */
public class IdAsync extends AsyncTask<Context, Void, String> {

    private final OnFinishCallback onFinishCallback;

    public IdAsync(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    @Override
    protected String doInBackground(Context... contexts) {
        return Settings.Secure.getString(contexts[0].getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void onPostExecute(String userId) {
        onFinishCallback.onPostExecute(userId);
    }
}
