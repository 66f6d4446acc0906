/*
 * Wraps the Chartboost SDK for interstitials and rewarded videos, all at the single location "Home
 * Screen". Chartboost holds one static delegate, so every setDelegate call here replaces the
 * previous one. The constructor installs a logging delegate, and each show method swaps in its own
 * delegate whose close callback runs the caller's listener. isAvailable also requests caching when
 * no interstitial is ready, while rewarded videos are only checked, never requested, in this
 * class. The show methods return whether an ad was cached, not whether it was seen.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.CCLog;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartBoostInterstitial implements ShowInterstital, ShowAdReward {

    /**
     * isInterstitialReady records the last isAvailable answer. isAdRewardCompleted is reset for
     * each rewarded show and set by the completion callback.
     */
    private boolean isInterstitialReady, isAdRewardCompleted;

    public ChartBoostInterstitial() {
        // Logging-only delegate for cache and load events. It stays active only until show,
        // showWithAction or showAdRewardWithAction installs another.
        Chartboost.setDelegate(new ChartboostDelegate(){
                @Override
                public void didCacheInterstitial(String location) {
                    super.didCacheInterstitial(location);
                    CCLog.i("ChartBoostInterstitial didCacheInterstitial, location: " + location);
                }

                @Override
                public void didCacheRewardedVideo(String location) {
                    super.didCacheRewardedVideo(location);
                    CCLog.i("ChartBoostAdReward didCacheRewardedVideo");
                }

                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadInterstitial(location, error);
                    CCLog.i("ChartBoostInterstitial didFailToLoadInterstitial: " + error.toString());
                }

                @Override
                public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadRewardedVideo(location, error);
                    CCLog.i("ChartBoostAdReward didFailToLoadRewardedVideo: " + error.toString());
                }
            }
        );
    }

    @Override
    public boolean isAvailable() {
        isInterstitialReady = Chartboost.hasInterstitial("Home Screen");
        CCLog.i("ChartBoostInterstitial isAvailable: " + isInterstitialReady);
        // On a miss, asks the SDK to start caching so a later call can find an interstitial; the
        // current call still returns false.
        if(!isInterstitialReady) Chartboost.cacheInterstitial("Home Screen");
        return isInterstitialReady;
    }

    @Override
    public boolean isAvailableAdrewards() {
        // Only checks the rewarded-video cache and, unlike isAvailable, does not request one.
        boolean isCached = Chartboost.hasRewardedVideo("Home Screen");
        CCLog.i("ChartBoostAdReward isAvailable: " + isCached);
        return isCached;
    }

    @Override
    public boolean show(Activity ac) {
        CCLog.i("ChartBoostInterstitial show");
        // Clears the current delegate, so callbacks from an earlier showWithAction or from the
        // constructor no longer fire. The result tells whether an interstitial was cached.
        boolean showed = Chartboost.hasInterstitial("Home Screen");
        Chartboost.setDelegate(null);
        // Called whether or not the check above found a cached interstitial.
        Chartboost.showInterstitial("Home Screen");
        return showed;
    }


    @Override
    public boolean showWithAction(Activity ac, final ActionAdListener actionAdListener) {
        CCLog.i("ChartBoostInterstitial showWithAction");
        boolean showed = false;
        // isAvailable may start caching here. When it returns false, no delegate is installed and
        // actionAdListener is never called.
        if(isAvailable()) {
            CCLog.i("ChartBoostInterstitial available");
            // Replaces the global delegate. Of its callbacks, only didCloseInterstitial calls the
            // caller's listener; the others just log and defer to the base class. The delegate
            // stays installed after the close until another setDelegate call replaces it.
            Chartboost.setDelegate(new ChartboostDelegate(){
                        @Override
                        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
                            super.didFailToLoadInPlay(location, error);
                            CCLog.i("ChartBoostInterstitial didFailToLoadInPlay");
                        }

                        @Override
                        public boolean shouldRequestInterstitial(String location) {
                            CCLog.i("ChartBoostInterstitial shouldRequestInterstitial");
                            return super.shouldRequestInterstitial(location);
                        }

                        @Override
                        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                            super.didFailToLoadInterstitial(location, error);
                            CCLog.i("ChartBoostInterstitial didFailToLoadInterstitial");
                        }

                        @Override
                        public void didCacheInterstitial(String location) {
                            super.didCacheInterstitial(location);
                            CCLog.i("ChartBoostInterstitial didCacheInterstitial: " + location);
                        }

                        @Override
                        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
                            super.didFailToLoadMoreApps(location, error);
                            CCLog.i("ChartBoostInterstitial didFailToLoadMoreApps");
                        }

                        @Override
                        public void didFailToLoadRewardedVideo(String location,CBError.CBImpressionError error) {
                            super.didFailToLoadRewardedVideo( location, error);
                            CCLog.i("ChartBoostInterstitial didFailToLoadRewardedVideo");
                        }

                        @Override
                        public boolean shouldDisplayInterstitial(String location) {
                            CCLog.i("ChartBoostInterstitial shouldDisplayInterstitial");
                            return super.shouldDisplayInterstitial(location);
                        }

                        @Override
                        public boolean shouldDisplayRewardedVideo(String location) {
                            CCLog.i("ChartBoostInterstitial shouldDisplayRewardedVideo");
                            return super.shouldDisplayRewardedVideo(location);
                        }

                        @Override
                        public void willDisplayVideo(String location) {
                            super.willDisplayVideo(location);
                            CCLog.i("ChartBoostInterstitial willDisplayVideo");
                        }


                        // The only point where actionAdListener runs: after the user closes the
                        // interstitial.
                        @Override
                        public void didCloseInterstitial(String location) {
                            super.didCloseInterstitial(location);
                            CCLog.i("ChartBoostInterstitial didCloseInterstitial");
                            actionAdListener.startAction();
                        }

                        @Override
                        public void didClickInterstitial(String location) {
                            super.didClickInterstitial(location);
                            CCLog.i("ChartBoostInterstitial didClickInterstitial");
                        }



                    });
            // The show is posted to the activity's UI thread, so the method returns true before
            // the interstitial is displayed.
            ac.runOnUiThread(
                    new Runnable()
                    {
                        public void run()
                        {
                            CCLog.i("ChartBoostInterstitial showWithAction: showInterstitial");
                            Chartboost.showInterstitial("Home Screen");
                        }
                    }
                    );
            showed = true;
        } else {
            CCLog.i("ChartBoostInterstitial noCachedInterstitial");
        }
        return showed;
    }





    @Override
    public boolean showAdRewardWithAction(Activity ac, final ActionAdRewardListener actionAdRewardListener) {
        boolean showed = false;
        // Cleared first so that a completion from an earlier rewarded video does not count for
        // this one.
        isAdRewardCompleted = false;
        CCLog.i("ChartBoostAdReward showWithAction");
        // Without a cached rewarded video, the method returns false and actionAdRewardListener is
        // never called.
        if(Chartboost.hasRewardedVideo("Home Screen")) {
            CCLog.i("ChartBoostAdReward available");
            // Installing this delegate drops any earlier one, including a showWithAction delegate
            // whose close callback has not fired yet.
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didCloseRewardedVideo(String location) {
                    super.didCloseRewardedVideo(location);
                    CCLog.i("ChartBoostAdReward didCloseRewardedVideo");

                    // Reports success, with the fixed "chartboost" label and amount 1, only when
                    // didCompleteRewardedVideo arrived before the close. A video closed early ends
                    // as a failure.
                    if(isAdRewardCompleted) {
                        actionAdRewardListener.startActionSuccess("chartboost",1);
                    }else {
                        actionAdRewardListener.startActionFailed();
                    }

                }


                @Override
                public void didCompleteRewardedVideo(String location, int reward) {
                    // The reward amount the SDK passes is not used; success always reports 1.
                    super.didCompleteRewardedVideo(location, reward);
                    CCLog.i("ChartBoostAdReward didCompleteRewardedVideo");
                    isAdRewardCompleted = true;

                }

                @Override
                public void didDismissRewardedVideo(String location) {
                    // Only logs; the reward outcome is reported only from didCloseRewardedVideo.
                    super.didDismissRewardedVideo(location);
                    CCLog.i("ChartBoostAdReward didDismissRewardedVideo");
                }

                @Override
                public void didClickRewardedVideo(String location) {
                    super.didClickRewardedVideo(location);
                    CCLog.i("ChartBoostAdReward didClickRewardedVideo");
                }
            });
            // Called on the caller's thread, unlike the interstitial show in showWithAction.
            Chartboost.showRewardedVideo("Home Screen");

            showed = true;
        } else {
            CCLog.i("ChartBoostAdReward noCachedAdReward");
        }
        return showed;
    }

}
