package com.tellato.android.crosspromo;

import com.tellato.android.crosspromo.domain.LinkedAd;

import java.util.List;

/**
 * Told on the main thread when a location's ads have loaded: the downloaded list, or the cached
 * one when the backend could not be reached.
 */
public interface AdsLoadedListener {
    void onAdLoaded(List<LinkedAd> totalAds);
}
