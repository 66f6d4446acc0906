/*
 * Wraps a Facebook Audience Network interstitial and native ad behind the app's interstitial and
 * native-ad interfaces. The constructors register this object as the interstitial's default
 * listener and start a load, and they load the native ad on the UI thread, tracking its state in
 * availableNative. Each show variant first calls isAvailable, which re-reads the SDK's loaded
 * state and requests a reload when nothing is loaded, then installs a per-show listener before
 * calling show. The action variants put this object back as listener before running the caller's
 * callback, then reload. onResume rebuilds the interstitial, and onDestroy releases both ads.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.util.Collections;
import java.util.List;

public class FBInterstitial implements ShowInterstital, ShowInterstitalEnd, InterstitialAdListener, NativeAds  {

    /**
     * Cached interstitial state, written by isAvailable, onAdLoaded and the per-show listeners;
     * isAvailable overwrites it from the SDK on every call.
     */
    boolean available = false;
    /**
     * True from the native ad's onAdLoaded until a load error or a render; the render reset means
     * one loaded native ad is drawn at most once.
     */
    boolean availableNative = false;
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private String fbInterstitialId;
    private Activity activity;
    private String nativeAdId;

    /**
     * Creates the interstitial through onResume, which reads fbInterstitialId, so that field must
     * be set first.
     */
    public FBInterstitial(Activity activity, String fbNativeId, String fbInterstitialId) {
        this.activity = activity;

        this.fbInterstitialId = fbInterstitialId;
        onResume(activity);
        CCLog.i("FBInterstitial setAdListener this in constructor");
        nativeAdId = fbNativeId;
        initNativeAds(activity, fbNativeId);
        CCLog.i("FBInterstitial init");
    }

    /**
     * Takes a ready-made InterstitialAd. fbInterstitialId is not set on this path, yet onResume
     * passes that field to the InterstitialAd it builds.
     */
    public FBInterstitial(Activity activity, InterstitialAd interstitialAd, String fbNativeId) {
        this.activity = activity;

        this.interstitialAd = interstitialAd;
        this.interstitialAd.setAdListener(this);
        CCLog.i("FBInterstitial setAdListener this in constructor");
        nativeAdId = fbNativeId;
        // refreshAd swallows and logs any exception from loadAd, so a failed request does not
        // escape the constructor.
        refreshAd();

        initNativeAds(activity, fbNativeId);

        CCLog.i("FBInterstitial init");
    }

    /**
     * nativeAd is assigned inside the Runnable, so it can still be null just after the constructor
     * returns when it is called off the UI thread; onDestroy checks for that.
     */
    private void initNativeAds(final Activity activity, final String placementId) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAd = new NativeAd(activity, placementId);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        CCLog.i("FBNative native onError" +  adError.getErrorMessage());
                        availableNative = false;
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                        CCLog.i("FBNative native onAdLoaded");
                        availableNative = true;
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                        CCLog.i("FBNative native onAdClicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeAd.loadAd();
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // The SDK's answer wins over the cached flag. When nothing is loaded, a load is started,
        // but this call still returns false; a later call may return true once loading finishes.
        available = interstitialAd.isAdLoaded();
        if (!available) {
            refreshAd();
        }
        CCLog.i("FBInterstitial isAvailable: " + available);
        return available;
    }

    private void refreshAd(){
        // The try block catches any Exception, which lets listener callbacks and constructors call
        // this without handling failures.
        try {
            interstitialAd.loadAd();
        } catch (Exception e) {
            CCLog.w("FBInterstitial loadAd failed");
        }
    }

    @Override
    public boolean show(Activity activity) {
        boolean success = false;
        CCLog.i("FBInterstitial show");
        if(isAvailable()){
            // The listener set below only reloads on dismissal. It stays until another show call
            // or onResume replaces it, and until then load events do not reach this object's
            // onAdLoaded.
            available = false;
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    refreshAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            try {
                interstitialAd.show();
                // Success means only that show() returned without throwing; a thrown exception is
                // dropped and the method returns false.
                success = true;
            } catch (Exception e) {

            }
        }
        return success;
    }

    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        boolean success = false;
        CCLog.i("FBInterstitial showWithAction");
        // When nothing is loaded, false is returned and the action is not run; the caller must
        // handle that case itself.
        if(isAvailable()){
            CCLog.i("FBInterstitial setAdListener in showWithAction");
            // Dismissal, error and click each run the action and reload. Because
            // startActionWithClearListeners reinstates this object as listener first, whichever of
            // those events comes first runs the action, and later events reach this object
            // instead.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    CCLog.i("FBInterstitial onInterstitialDisplayed in showWithAction");
                    // Cleared on display rather than before show, so a display that never happens
                    // leaves the flag as isAvailable set it.
                    available = false;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    CCLog.i("FBInterstitial onInterstitialDismissed in showWithAction");
                    startActionWithClearListeners(actionAdListener);
                    refreshAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    CCLog.e("FBInterstitial onError in showWithAction: " + adError);
                    startActionWithClearListeners(actionAdListener);
                    refreshAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    CCLog.i("FBInterstitial onAdLoaded in showWithAction");
                    available = true;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    CCLog.i("FBInterstitial onAdClicked in showWithAction");
                    startActionWithClearListeners(actionAdListener);
                    refreshAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            try {
                interstitialAd.show();
                success = true;
            } catch (Exception e) {
                CCLog.e("FBInterstitial show error: " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Reinstating the default listener before running the action means the reload started right
     * after this call reports to this object's onAdLoaded.
     */
    private void startActionWithClearListeners(ActionAdListener actionAdListener) {
        CCLog.i("FBInterstitial setAdListener this in startActionWithClear");
        interstitialAd.setAdListener(this);
        actionAdListener.startAction();
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        boolean success = false;
        CCLog.i("FBInterstitial showEnd");
        // Mirrors showWithAction step for step, but finishes through EndAdListener.onClick; no
        // callback runs when nothing is loaded.
        if(isAvailable()){
            CCLog.i("FBInterstitial setAdListener in showEnd");
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    CCLog.i("FBInterstitial onInterstitialDisplayed in showEnd");
                    available = false;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    CCLog.i("FBInterstitial onInterstitialDismissed in showEnd");
                    startActionWithClearListeners(clickInterface);
                    refreshAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    CCLog.e("FBInterstitial onError in showEnd: " + adError);
                    startActionWithClearListeners(clickInterface);
                    refreshAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    CCLog.i("FBInterstitial onAdLoaded in showEnd");
                    available = true;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    CCLog.i("FBInterstitial onAdClicked in showEnd");
                    startActionWithClearListeners(clickInterface);
                    refreshAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            try {
                interstitialAd.show();
                success = true;
            } catch (Exception e) {
                CCLog.e("FBInterstitial showEnd error: " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Overload for EndAdListener with the same order: reinstate this object as listener, then call
     * onClick.
     */
    private void startActionWithClearListeners(EndAdListener endAdListener) {
        CCLog.i("FBInterstitial setAdListener this in showEndWithClear");
        interstitialAd.setAdListener(this);
        endAdListener.onClick();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        CCLog.i("FBInterstitial onInterstitialDismissed");

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        CCLog.i("FBInterstitial onInterstitialDismissed");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        CCLog.e("FBInterstitial onError: " + adError.getErrorMessage());
    }

    /**
     * Only reached while this object is the registered listener, that is, outside an active
     * per-show listener.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        available = true;
        CCLog.i("FBInterstitial onAdLoaded: " + ad.toString());
    }

    @Override
    public void onAdClicked(Ad ad) {
        CCLog.i("FBInterstitial onAdClicked");

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Returns an empty list whatever availableNative holds; a loaded native ad reaches the screen
     * only through render.
     */
    @Override
    public List<NativeAdContainer> getNativeAds() {
        CCLog.i("FBNative getNativeAds is available: " + availableNative);
        return Collections.emptyList();
    }

    @Override
    public void render(Context context, LinearLayout templateContainer, NativeHeight templateSize) {
        CCLog.i("FBNative render");
        // Nothing to render until the native ad has loaded, or once it has been rendered.
        if (!availableNative) {
            return;
        }
        // HEIGHT_120 is the default for any NativeHeight value not matched below; for example,
        // HEIGHT_300 maps to NativeAdView.Type.HEIGHT_300.
        NativeAdView.Type type = NativeAdView.Type.HEIGHT_120;
        switch (templateSize) {
            case HEIGHT_100:
                type = NativeAdView.Type.HEIGHT_100;
                break;
            case HEIGHT_120:
                type = NativeAdView.Type.HEIGHT_120;
                break;
            case HEIGHT_300:
                type = NativeAdView.Type.HEIGHT_300;
                break;
            case HEIGHT_400:
                type = NativeAdView.Type.HEIGHT_400;
                break;
        }
        View adView = NativeAdView.render(context, nativeAd, type);
        // The view is appended, and existing children of the container are left in place.
        templateContainer.addView(adView);
        // In the code shown, availableNative becomes true again only in the native listener's
        // onAdLoaded.
        availableNative = false;
    }

    public void onDestroy() {
        // Null checks cover a nativeAd whose UI-thread Runnable has not run yet and an
        // interstitial passed in as null.
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
        if(nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Destroys the previous interstitial and builds a new one from fbInterstitialId with this
     * object as listener, so any per-show listener and its pending callback are dropped.
     */
    public void onResume(Activity activity) {
        this.activity = activity;
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(activity, fbInterstitialId);
        interstitialAd.setAdListener(this);
        refreshAd();
        CCLog.i("FBInterstitial create");
    }
}
