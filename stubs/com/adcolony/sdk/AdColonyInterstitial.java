/** Stand-in for the AdColony SDK's AdColonyInterstitial, one filled ad (not the real SDK). */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {

    private AdColonyInterstitialListener listener;
    private boolean shown = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the ad once: onOpened then onClosed reach the listener set at this call, on the main
     * thread. A second show of the same ad does nothing and returns false.
     */
    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        final AdColonyInterstitialListener current = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.onOpened(AdColonyInterstitial.this);
                    current.onClosed(AdColonyInterstitial.this);
                }
            }
        });
        return true;
    }
}
