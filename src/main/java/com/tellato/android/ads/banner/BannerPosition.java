package com.tellato.android.ads.banner;

/**
 * Where the deprecated loadBanner pins the banner in its RelativeLayout.
 */
public enum BannerPosition {
    BANNER_TOP,
    BANNER_BOTTOM
}
