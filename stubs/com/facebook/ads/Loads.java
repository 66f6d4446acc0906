/** Part of the Facebook Audience Network SDK stand-in (not the real SDK): how its ads load. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A load with a non-empty placement id succeeds and an empty or null one fails; either way the
 * answer reaches the listener on the main thread, after the load call has returned.
 */
final class Loads {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Loads() {
    }

    static boolean fills(String placementId) {
        return placementId != null && !placementId.isEmpty();
    }

    static AdError noFill() {
        return new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: empty placement id");
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
