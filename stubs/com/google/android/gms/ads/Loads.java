/** Part of the Google Mobile Ads SDK stand-in (not the real SDK): how its ads load. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A load with a non-empty ad unit id succeeds and an empty or null one fails; either way the
 * answer reaches the listener on the main thread, after the load call has returned.
 */
final class Loads {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Loads() {
    }

    static boolean fills(String adUnitId) {
        return adUnitId != null && !adUnitId.isEmpty();
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
