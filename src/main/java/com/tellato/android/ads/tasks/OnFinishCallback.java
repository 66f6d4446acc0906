package com.tellato.android.ads.tasks;

/**
 * Receives the user id that IdAsync read.
 */
public interface OnFinishCallback {
    void onPostExecute(String userId);
}
