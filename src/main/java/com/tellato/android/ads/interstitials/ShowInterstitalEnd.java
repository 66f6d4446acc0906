package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.tellato.android.ads.EndAdListener;

/**
 * A network in the exit lottery. showEnd returns whether an ad was put up; the listener runs when
 * it closes.
 */
public interface ShowInterstitalEnd {
    boolean isAvailable();

    boolean showEnd(Activity activity, EndAdListener clickInterface);
}
