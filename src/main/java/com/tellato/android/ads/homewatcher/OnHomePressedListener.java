package com.tellato.android.ads.homewatcher;

/**
 * Told when the user leaves with the home key or opens the recent apps.
 */
public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
