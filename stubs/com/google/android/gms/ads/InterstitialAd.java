/** Stand-in for the Google Mobile Ads SDK's InterstitialAd (not the real SDK). */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Loaded after a successful load, not after it is shown. Callbacks go to the listener set at the
 * time they arrive.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        Loads.post(new Runnable() {
            @Override
            public void run() {
                loaded = Loads.fills(adUnitId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded ad opens and is then closed by the user; without one nothing happens. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Loads.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
