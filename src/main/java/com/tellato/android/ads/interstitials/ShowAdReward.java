package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.tellato.android.ads.ActionAdRewardListener;

/**
 * A network that also serves rewarded videos. It is an interstitial network too, so it can sit in
 * AdsWrapper.nets.
 */
public interface ShowAdReward extends ShowInterstital {
    boolean isAvailableAdrewards();

    boolean showAdRewardWithAction(Activity activity, ActionAdRewardListener actionAdRewardListener);
}
