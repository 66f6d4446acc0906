package com.tellato.android.ads;

/**
 * The caller's exit step: it runs once the exit interstitial closes, or at once when none is
 * shown.
 */
public interface EndAdListener {
    void onClick();
}
