package com.tellato.android.ads;

import android.util.Log;

/**
 * The ads library's log. Info and warnings are written only while AdsWrapper logs VERBOSE; errors
 * are always written.
 */
public final class CCLog {

    private static final String TAG = "CCAds";

    private CCLog() {
    }

    public static void i(String message) {
        if (AdsWrapper.LOGGING == AdsWrapper.VERBOSE) {
            Log.i(TAG, message);
        }
    }

    public static void w(String message) {
        if (AdsWrapper.LOGGING == AdsWrapper.VERBOSE) {
            Log.w(TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
