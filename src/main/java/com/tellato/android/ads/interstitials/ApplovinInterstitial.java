/*
 * Wraps the AppLovin SDK so callers can show a plain interstitial and a rewarded (incentivized)
 * interstitial through the shared interstitial interfaces. initialize builds both ad objects and
 * starts their loading. It runs from the constructor and again from onResume, replacing the
 * previous objects each time. Readiness is kept in two flags: available for the interstitial
 * dialog, and availableAdrewards for the rewarded ad, which this class's own adReceived and
 * failedToReceiveAd set. The show methods wrap the caller's listener in an SDK display listener
 * that runs it when the ad is hidden.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;

import java.util.Map;

public class ApplovinInterstitial implements ShowInterstital, ShowInterstitalEnd, ShowAdReward, AppLovinAdLoadListener{

    /**
     * Interstitial readiness. The dialog's load listener and isAvailable both write it, and
     * showEnd clears it after showing.
     */
    boolean available = false;
    /**
     * Rewarded-ad readiness from the preload callbacks; isAvailableAdrewards overwrites it with
     * the SDK's answer before returning it.
     */
    boolean availableAdrewards = false;
    private AppLovinIncentivizedInterstitial myIncent;

    private AppLovinInterstitialAdDialog adDialog;
    /**
     * Per-show reward state, reset at the start of showAdRewardWithAction and written by its SDK
     * callbacks; both start false.
     */
    boolean isRewardSuccess, isRewardVeryfied = false;

    public ApplovinInterstitial(Activity ac) {
        initialize(ac);
    }


    public void onResume(Activity ac) {
        initialize(ac);
    }

    /**
     * Each call builds a fresh dialog and rewarded ad, so display listeners that earlier show
     * calls set on the old dialog no longer apply. The rewarded preload reports to this object's
     * adReceived and failedToReceiveAd.
     */
    private void initialize(Activity ac){
        CCLog.i("ApplovinInterstitial init");
        adDialog = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( ac ), ac );

        myIncent = AppLovinIncentivizedInterstitial.create(ac);
        myIncent.preload(this);
        adDialog.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                available = true;
            }

            @Override
            public void failedToReceiveAd(int i) {
                CCLog.i("ApplovinInterstitial failedToReceiveAd: " + i);
                available = false;
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Asks the SDK directly, so whatever the load listener last wrote is overwritten on every
        // call.
        available = adDialog.isAdReadyToDisplay();
        CCLog.i("ApplovinInterstitial available:" + available);
        return available;
    }

    @Override
    public boolean isAvailableAdrewards(){
        availableAdrewards = myIncent.isAdReadyToDisplay();
        return availableAdrewards;
    }

    @Override
    public boolean show(Activity ac) {
        CCLog.i("ApplovinInterstitial show interstitial");
        boolean showed = isAvailable();
        if(showed) {
            // Clears any display listener left by showEnd or showWithAction, so closing this ad
            // does not rerun their callbacks.
            adDialog.setAdDisplayListener(null);
            adDialog.show();
        }
        return showed;
    }

    @Override
    public boolean showEnd(Activity ac, EndAdListener clickInterface){
        // The isAvailable call inside this log line is what refreshes available from the SDK
        // before the check below. Without it the check would read whatever the load listener last
        // set.
        CCLog.i("ApplovinInterstitial showEnd: " + isAvailable());
        boolean showed = false;
        if(available){
            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    CCLog.i("ApplovinInterstitial adDisplayed: " + appLovinAd.getType().getLabel());
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    CCLog.i("ApplovinInterstitial adHidden: " + appLovinAd.getType().getLabel());
                    clickInterface.onClick();
                }
            });
            adDialog.show();
            // Cleared after showing; the next isAvailable call replaces it with the SDK's answer.
            available = false;
            showed = true;
        }
        return showed;
    }

    @Override
    public boolean showWithAction(Activity ac, final ActionAdListener actionAdListener) {
        // Every path runs actionAdListener: on adHidden when the ad is shown, or at once when the
        // dialog is already showing or no ad is ready. The result is true only when the ad was
        // shown, so false means the action has already run.
        CCLog.i("ApplovinInterstitial showWithAction: " + isAvailable());
        boolean showed = false;
        if(isAvailable()) {
            // An ad already on screen is dismissed rather than shown again, and the action runs at
            // once instead of waiting for adHidden.
            if( !adDialog.isShowing())
            {
                adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        CCLog.i("ApplovinInterstitial adDisplayed: " + appLovinAd.getType().getLabel());
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        CCLog.i("ApplovinInterstitial adHidden: " + appLovinAd.getType().getLabel());
                        actionAdListener.startAction();
                    }
                });
                adDialog.show();
                showed = true;
            } else {
                CCLog.i("ApplovinInterstitial AdDialog is showing, trying to dismiss");
                adDialog.dismiss();
                actionAdListener.startAction();
            }
        } else {
            CCLog.i("ApplovinInterstitial not available");
            actionAdListener.startAction();
        }
        return showed;
    }

    @Override
    public boolean showAdRewardWithAction(Activity ac, final ActionAdRewardListener actionAdRewardListener) {
        CCLog.i("ApplovinInterstitial adReward show: " + availableAdrewards);
        // Both flags are reset so a result from an earlier rewarded show cannot carry into this
        // one.
        isRewardSuccess = false;
        isRewardVeryfied = false;
        boolean showed = false;
        // When no rewarded ad is ready, the method returns false and actionAdRewardListener is
        // never called.
        if(myIncent.isAdReadyToDisplay()) {
            myIncent.show(ac, new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                            CCLog.i("ApplovinInterstitial adReward: userRewardVerified " + map.toString());
                            // Only this callback sets the verified flag. Over-quota, rejected,
                            // failed validation and declined leave it false, so those shows end as
                            // a failed reward.
                            isRewardVeryfied = true;
                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                            CCLog.i("ApplovinInterstitial adReward: userOverQuota " + map.toString());
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                            CCLog.i("ApplovinInterstitial adReward: userRewardRejected " + map.toString());
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                            CCLog.i("ApplovinInterstitial adReward: validationRequestFailed " + i);
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                            CCLog.i("ApplovinInterstitial adReward: userRewardRejected");
                        }
                    }, new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            CCLog.i("ApplovinInterstitial adReward: playback begin");
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                            CCLog.i("ApplovinInterstitial adReward: playback end: " + percentViewed +" " +fullyWatched);
                            // Success needs two things: userRewardVerified must have arrived
                            // before playback ends, and fullyWatched must be true. A verification that
                            // arrives after this callback does not count.
                            isRewardSuccess = (isRewardVeryfied && fullyWatched);
                        }
                    },
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            CCLog.i("ApplovinInterstitial adReward: adDisplayed");
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            CCLog.i("ApplovinInterstitial adReward: adHidden");

                            // Reports the outcome computed at playback end: success with the fixed
                            // "applovin" label and amount 1, otherwise failure.
                            if(isRewardSuccess){
                                actionAdRewardListener.startActionSuccess("applovin", 1);
                            } else{
                                actionAdRewardListener.startActionFailed();
                            }
                            // Starts loading the next rewarded ad after each show; adReceived or
                            // failedToReceiveAd then updates availableAdrewards.
                            myIncent.preload(ApplovinInterstitial.this);
                        }
                    });
            showed = true;
        }
        return showed;
    }


    /**
     * Load callbacks for the rewarded preload started in initialize and after each rewarded show;
     * the interstitial dialog uses its own inner listener instead.
     */
    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        CCLog.i("ApplovinInterstitial adReceived rewards: " + appLovinAd.getType().getLabel());
        availableAdrewards = true;
    }

    @Override
    public void failedToReceiveAd(int i) {
        availableAdrewards = false;
        CCLog.i("ApplovinInterstitial failedToReceiveAd rewards: " + i);
    }

}
