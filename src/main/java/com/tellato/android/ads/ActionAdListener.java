package com.tellato.android.ads;

/**
 * The caller's action behind an interstitial: it runs once the ad closes, or at once when no ad
 * is shown.
 */
public interface ActionAdListener {
    void startAction();
}
