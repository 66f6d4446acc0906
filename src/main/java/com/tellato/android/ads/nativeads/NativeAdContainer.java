package com.tellato.android.ads.nativeads;

import android.view.View;

import com.appnext.appnextsdk.API.AppnextAd;
import com.facebook.ads.NativeAd;

/**
 * One native ad a network holds: an AppNext ad, or a loaded AdMob native view. nativeAd is the
 * Facebook ad NativeAds.showNativeAd draws; for these sources it stays null, so showNativeAd shows
 * its built-in fallback ad.
 */
public class NativeAdContainer {

    public NativeAd nativeAd;
    public final AppnextAd appnextAd;
    public final View adView;

    public NativeAdContainer(AppnextAd appnextAd) {
        this.appnextAd = appnextAd;
        this.adView = null;
    }

    public NativeAdContainer(View adView) {
        this.appnextAd = null;
        this.adView = adView;
    }
}
