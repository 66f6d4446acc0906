package com.tellato.android.crosspromo;

/**
 * Places in an app that show cross-promo ads. The backend keeps one list of ads per location,
 * and each location has its own local cache (keyed by the name).
 */
public enum AdLocations {
    launcher,
    wallapaper_settings,
    offerwall,
    native_ads
}
