package com.tellato.android.ads.offerwall;

import android.app.Activity;
import android.view.View;

/**
 * A network's offerwall, opened from the logo view the app shows for it.
 */
public interface OfferWall {
    void prepareOfferWall(Activity context, View cmlogo);
}
