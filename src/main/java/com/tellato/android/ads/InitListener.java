package com.tellato.android.ads;

/**
 * Told once AdsWrapper has set up the networks, or with the message of the failure that stopped
 * it.
 */
public interface InitListener {
    void initComplete();

    void initFailed(String message);
}
