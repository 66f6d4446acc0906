package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.AdsWrapper;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.TestDevices;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Collections;
import java.util.List;

/**
 * Wraps one AdMob interstitial and one native express ad, like FBInterstitial does for Facebook.
 * The rewarded video stays with AdsWrapper, which pauses, resumes and destroys it; AdMob takes no
 * part in the reward list. Availability follows the SDK's loaded state.
 */
public class AdMobInterstitial implements ShowInterstital, NativeAds {

    boolean availableNative = false;
    private final InterstitialAd interstitialAd;
    private final Activity activity;
    private final String nativeAdUnit;
    private NativeExpressAdView nativeExpressAdView;

    /**
     * Starts loading the interstitial and, when a native unit is given, the first native ad.
     */
    public AdMobInterstitial(InterstitialAd interstitialAd, RewardedVideoAd rewardedVideoAd, Activity activity, String nativeAdUnit, String adrewardAdUnit) {
        this.interstitialAd = interstitialAd;
        this.activity = activity;
        this.nativeAdUnit = nativeAdUnit;
        clearListener();
        refreshAd();
        if (nativeAdUnit != null) {
            loadNative();
        }
        CCLog.i("AdMobInterstitial init");
    }

    private static AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String td : TestDevices.TEST_DEVICES) {
            builder.addTestDevice(td);
        }
        return builder.build();
    }

    private void refreshAd() {
        try {
            interstitialAd.loadAd(buildRequest());
        } catch (Exception e) {
            CCLog.w("AdMobInterstitial loadAd failed");
        }
    }

    /**
     * The listener kept between shows only logs; a show installs its own until the ad closes.
     */
    private void clearListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                CCLog.i("AdMobInterstitial onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                CCLog.i("AdMobInterstitial onAdLoaded");
            }
        });
    }

    /**
     * A false answer starts another load, so polling keeps requesting ads.
     */
    @Override
    public boolean isAvailable() {
        boolean available = interstitialAd.isLoaded();
        if (!available) {
            refreshAd();
        }
        CCLog.i("AdMobInterstitial isAvailable: " + available);
        return available;
    }

    @Override
    public boolean show(Activity activity) {
        return showAndThen(null);
    }

    @Override
    public boolean showWithAction(Activity activity, ActionAdListener actionAdListener) {
        return showAndThen(actionAdListener);
    }

    /**
     * Shows when loaded and returns whether it did. On close the plain listener comes back, the
     * given listener runs and the next ad loads.
     */
    private boolean showAndThen(final ActionAdListener actionAdListener) {
        CCLog.i("AdMobInterstitial show");
        if (!isAvailable()) {
            return false;
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                CCLog.i("AdMobInterstitial onAdClosed");
                clearListener();
                if (actionAdListener != null) actionAdListener.startAction();
                refreshAd();
            }
        });
        interstitialAd.show();
        return true;
    }

    /**
     * Loads a 320x150 dp native express view; it counts as held once loaded.
     */
    private void loadNative() {
        final NativeExpressAdView view = new NativeExpressAdView(activity);
        view.setAdUnitId(nativeAdUnit);
        view.setAdSize(new AdSize(320, 150));
        view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                CCLog.i("AdMob native failed: " + errorCode);
                availableNative = false;
            }

            @Override
            public void onAdLoaded() {
                CCLog.i("AdMob native loaded");
                nativeExpressAdView = view;
                availableNative = true;
            }
        });
        view.loadAd(buildRequest());
    }

    @Override
    public List<NativeAdContainer> getNativeAds() {
        CCLog.i("AdMob native available: " + availableNative);
        if (availableNative) {
            return Collections.singletonList(new NativeAdContainer());
        }
        return Collections.emptyList();
    }

    /**
     * Puts the loaded view into the container at the asked height and loads the next one. The
     * view counts as used.
     */
    @Override
    public void render(Context context, LinearLayout templateContainer, NativeHeight height) {
        int heightDp = 120;
        switch (height) {
            case HEIGHT_100:
                heightDp = 100;
                break;
            case HEIGHT_300:
                heightDp = 300;
                break;
            case HEIGHT_400:
                heightDp = 400;
                break;
        }
        if (nativeExpressAdView.getParent() != null) {
            ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
        }
        templateContainer.addView(nativeExpressAdView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) AdsWrapper.convertDpToPixel(heightDp, context)));
        availableNative = false;
        loadNative();
    }
}
