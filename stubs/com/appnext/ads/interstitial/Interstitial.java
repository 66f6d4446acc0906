/** Stand-in for the AppNext SDK's Interstitial (not the real SDK). */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

/**
 * A load with a non-empty placement id succeeds (adLoaded) and an empty or null one fails
 * (adError), on the main thread. A loaded ad shows once and is then closed by the user; it is not
 * loaded after that. Callbacks go to those set at the time they arrive.
 */
public class Interstitial {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String placementId;
    private boolean loaded = false;
    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;
    private OnAdClicked onAdClicked;
    private OnAdError onAdError;

    public Interstitial(Context context, String placementId, InterstitialConfig config) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void setOnAdClickedCallback(OnAdClicked onAdClicked) {
        this.onAdClicked = onAdClicked;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }

    public void loadAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null && !placementId.isEmpty();
                if (loaded) {
                    if (onAdLoaded != null) {
                        onAdLoaded.adLoaded(placementId);
                    }
                } else if (onAdError != null) {
                    onAdError.adError("No Ads");
                }
            }
        });
    }

    public void showAd() {
        final boolean shown = loaded;
        loaded = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    if (onAdError != null) {
                        onAdError.adError("Ad not ready");
                    }
                } else if (onAdClosed != null) {
                    onAdClosed.onAdClosed();
                }
            }
        });
    }
}
