package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.tellato.android.ads.ActionAdListener;

/**
 * A network in the start lottery. showWithAction returns whether an ad was put up; the action
 * runs when it closes.
 */
public interface ShowInterstital {
    boolean isAvailable();

    boolean show(Activity activity);

    boolean showWithAction(Activity activity, ActionAdListener actionAdListener);
}
