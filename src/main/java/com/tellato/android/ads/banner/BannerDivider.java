package com.tellato.android.ads.banner;

/**
 * The side of the 53 dp banner container that keeps the 3 dp divider.
 */
public enum BannerDivider {
    TOP,
    BOTTOM
}
