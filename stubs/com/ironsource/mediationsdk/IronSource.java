/** Stand-in for the IronSource SDK's IronSource entry class (not the real SDK). */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A unit loads when init named it with a non-empty app key; otherwise its load fails. Init loads
 * the rewarded video and the offerwall, loadInterstitial the interstitial; each shown rewarded
 * video or offerwall is loaded again after it closes. Listeners set when a callback runs get it,
 * on the main thread.
 */
public class IronSource {

    public enum AD_UNIT {
        OFFERWALL, INTERSTITIAL, REWARDED_VIDEO
    }

    private static String appKey;
    private static String userId;
    private static List<AD_UNIT> adUnits = new ArrayList<>();
    private static LogListener logListener;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static boolean interstitialReady, rewardedVideoReady, offerwallReady;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.appKey = appKey;
        IronSource.adUnits = Arrays.asList(adUnits);
        if (logListener != null) {
            logListener.onLog(IronSourceLogger.IronSourceTag.API, "init " + IronSource.adUnits + " for user " + userId, 1);
        }
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoLoaded();
                offerwallLoaded();
            }
        });
    }

    /**
     * Readiness here depends only on a non-empty app key and the unit being named in init, with
     * nothing fetched, whereas the real SDK requests ads over the network and can fail for other
     * reasons.
     */
    private static boolean loads(AD_UNIT unit) {
        return !TextUtils.isEmpty(appKey) && adUnits.contains(unit);
    }

    private static IronSourceError noAd() {
        return new IronSourceError(1, "No ad loaded (empty app key or unit not initialised)");
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = loads(AD_UNIT.INTERSTITIAL);
                if (interstitialListener == null) {
                    return;
                }
                if (interstitialReady) {
                    interstitialListener.onInterstitialAdReady();
                } else {
                    interstitialListener.onInterstitialAdLoadFailed(noAd());
                }
            }
        });
    }

    public static void showInterstitial() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) {
                    return;
                }
                // Opened, show-succeeded and closed fire back to back with nothing on screen,
                // whereas the real SDK shows the ad and reports closed only when the user
                // dismisses it.
                if (ready) {
                    interstitialListener.onInterstitialAdOpened();
                    interstitialListener.onInterstitialAdShowSucceeded();
                    interstitialListener.onInterstitialAdClosed();
                } else {
                    interstitialListener.onInterstitialAdShowFailed(noAd());
                }
            }
        });
    }

    private static void rewardedVideoLoaded() {
        rewardedVideoReady = loads(AD_UNIT.REWARDED_VIDEO);
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoReady);
        }
    }

    /** Plays the video to its end and rewards it, then loads the next one. */
    public static void showRewardedVideo() {
        final boolean ready = rewardedVideoReady;
        rewardedVideoReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener == null) {
                    return;
                }
                if (!ready) {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(noAd());
                    return;
                }
                // The reward is given at once with no video played, whereas in the real SDK these
                // callbacks follow the user actually watching the ad.
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
                rewardedVideoListener.onRewardedVideoAdStarted();
                rewardedVideoListener.onRewardedVideoAdEnded();
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("rewarded"));
                rewardedVideoListener.onRewardedVideoAdClosed();
                post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoLoaded();
                    }
                });
            }
        });
    }

    private static void offerwallLoaded() {
        offerwallReady = loads(AD_UNIT.OFFERWALL);
        if (offerwallListener != null) {
            offerwallListener.onOfferwallAvailable(offerwallReady);
        }
    }

    /** Opens and closes the offerwall, then loads it again. */
    public static void showOfferwall() {
        final boolean ready = offerwallReady;
        offerwallReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (offerwallListener == null) {
                    return;
                }
                if (!ready) {
                    offerwallListener.onOfferwallShowFailed(noAd());
                    return;
                }
                offerwallListener.onOfferwallOpened();
                offerwallListener.onOfferwallClosed();
                post(new Runnable() {
                    @Override
                    public void run() {
                        offerwallLoaded();
                    }
                });
            }
        });
    }

    /**
     * Empty in this stub, while the real SDK uses onResume and onPause to follow the activity's
     * lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
