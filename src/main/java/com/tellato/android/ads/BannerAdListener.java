package com.tellato.android.ads;

/**
 * Told when a banner of the fallback chain has loaded into the container.
 */
public interface BannerAdListener {
    void onAdLoaded();
}
