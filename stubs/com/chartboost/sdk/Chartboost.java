/** Stand-in for the Chartboost SDK's Chartboost entry class (not the real SDK). */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * One delegate for the whole app; callbacks go to the delegate set when they run, on the main
 * thread. Caching a location succeeds once started with a non-empty app id and signature.
 * Nothing here caches a rewarded video (no caller asks), so none is ever ready.
 */
public class Chartboost {

    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedInterstitials = new HashSet<>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void cacheInterstitial(final String location) {
        if (delegate != null && !delegate.shouldRequestInterstitial(location)) {
            return;
        }
        final boolean loads = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature)
                && !TextUtils.isEmpty(location);
        post(new Runnable() {
            @Override
            public void run() {
                if (loads) {
                    cachedInterstitials.add(location);
                    if (delegate != null) {
                        delegate.didCacheInterstitial(location);
                    }
                } else if (delegate != null) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    /** Shows the cached ad once (asked, then closed); with none cached the load fails. */
    public static void showInterstitial(final String location) {
        final boolean cached = cachedInterstitials.remove(location);
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                if (!cached) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (delegate.shouldDisplayInterstitial(location)) {
                    delegate.didCloseInterstitial(location);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    /** With none cached the load fails, as for an interstitial. */
    public static void showRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
