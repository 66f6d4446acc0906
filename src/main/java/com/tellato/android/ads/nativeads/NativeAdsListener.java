package com.tellato.android.ads.nativeads;

/**
 * Told when the corner native ad appears, is closed or is clicked.
 */
public interface NativeAdsListener {
    void onShowAd();

    void onCloseAd();

    void onClickAd();
}
