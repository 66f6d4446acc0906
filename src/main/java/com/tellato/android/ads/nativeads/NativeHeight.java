package com.tellato.android.ads.nativeads;

/**
 * Template heights in dp that a native ad can be rendered at.
 */
public enum NativeHeight {
    HEIGHT_100,
    HEIGHT_120,
    HEIGHT_300,
    HEIGHT_400
}
