package com.tellato.android.ads.nativeads;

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

    public NativeAdContainer(AppnextAd appnextAd) {
        this.appnextAd = appnextAd;
    }

    /** A loaded AdMob native view, which AdMobInterstitial.render puts up itself. */
    public NativeAdContainer() {
        this.appnextAd = null;
    }
}
