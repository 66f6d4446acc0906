/** Stand-in for the Google Mobile Ads SDK's RewardedVideoAd (not the real SDK). */
package com.google.android.gms.ads.reward;

import android.content.Context;

/**
 * The app's rewarded video; the callers only pass on the activity's lifecycle to it, which the
 * stand-in has nothing to do with.
 */
public class RewardedVideoAd {

    public RewardedVideoAd() {
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }
}
