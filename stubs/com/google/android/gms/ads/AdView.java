/** Stand-in for the Google Mobile Ads SDK's banner AdView (not the real SDK). */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context, "AdMob banner");
    }
}
