/** Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog (not the real SDK). */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinSdk;

/**
 * Loads an ad when created and again after each ad is hidden. With an SDK key the load succeeds,
 * without one it fails. Listeners are called on the main thread.
 */
public class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd readyAd;
    private AppLovinAd shownAd;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
        load();
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                readyAd = sdk.hasSdkKey() ? new AppLovinAd(AppLovinAdType.REGULAR) : null;
                if (loadListener == null) {
                    return;
                }
                if (readyAd != null) {
                    loadListener.adReceived(readyAd);
                } else {
                    loadListener.failedToReceiveAd(-1);
                }
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    public boolean isShowing() {
        return shownAd != null;
    }

    /** Shows the ready ad: adDisplayed, then adHidden. Does nothing when none is ready. */
    public void show() {
        if (readyAd == null || shownAd != null) {
            return;
        }
        final AppLovinAd ad = readyAd;
        readyAd = null;
        shownAd = ad;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shownAd != ad) {
                    return;
                }
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                hide();
            }
        });
    }

    /** Hides an ad on screen at once. */
    public void dismiss() {
        if (shownAd != null) {
            hide();
        }
    }

    private void hide() {
        AppLovinAd ad = shownAd;
        shownAd = null;
        if (displayListener != null) {
            displayListener.adHidden(ad);
        }
        load();
    }
}
