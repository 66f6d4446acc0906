/** Stand-in for the Google Mobile Ads SDK's NativeExpressAdView (not the real SDK). */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context, "AdMob native ad");
    }
}
