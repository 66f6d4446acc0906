/*
 * Exercises the ad network wrappers one at a time against their SDKs under Robolectric, without
 * AdsWrapper. Each wrapper is built directly, its SDK is configured or fed callbacks by hand, and
 * the main looper is idled so that loading and closing can happen. Actions and rewards append to
 * calls, and each test compares that list to show which callbacks ran, in what order, and only
 * once.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.adcolony.sdk.AdColony;
import com.chartboost.sdk.Chartboost;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The network wrappers' rules: what is available when, and when the caller's action runs. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInterstitialsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Actions and rewards in the order they ran; a reward appears as "<currency> <amount>" or
     * "failed".
     */
    private final List<String> calls = new ArrayList<>();

    private ActionAdListener action(final String name) {
        return new ActionAdListener() {
            @Override
            public void startAction() {
                calls.add(name);
            }
        };
    }

    private final ActionAdRewardListener reward = new ActionAdRewardListener() {
        @Override
        public void startActionSuccess(String currency, int amount) {
            calls.add(currency + " " + amount);
        }

        @Override
        public void startActionFailed() {
            calls.add("failed");
        }
    };

    private VunglePub vungleWithPlacement(String placementId) {
        // VunglePub is a shared singleton, so each call initialises it again with one placement; a
        // failed init adds "init failed" to calls, which breaks the list assertions.
        VunglePub pub = VunglePub.getInstance();
        pub.init(activity, "app", new String[]{placementId}, new VungleInitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable error) {
                calls.add("init failed");
            }
        });
        // Idling lets the SDK finish its init before the wrapper is built.
        ShadowLooper.idleMainLooper();
        return pub;
    }

    @Test
    public void actionRunsOnceOnCloseAndTheNextAdIsLoaded() {
        AdColony.configure(activity, "app", "zone");
        AdColonyInterstitial adColony = new AdColonyInterstitial("zone", null);
        // A wrapper with an empty zone id reports no ad available.
        AdColonyInterstitial noZone = new AdColonyInterstitial("", null);
        Chartboost.startWithAppId(activity, "app", "signature");
        ChartBoostInterstitial chartboost = new ChartBoostInterstitial();
        // isAvailable is called once before idling so the ad is cached by the check below.
        chartboost.isAvailable(); // starts caching
        VungleInterstitial vungle = new VungleInterstitial(vungleWithPlacement("p"), "p");
        ShadowLooper.idleMainLooper();
        assertFalse(noZone.isAvailable());
        assertTrue(chartboost.isAvailable());

        assertTrue(adColony.showWithAction(activity, action("adcolony")));
        // A shown ad is spent until the next one loads, so a second show fails and its "twice"
        // action does not run.
        assertFalse(adColony.isAvailable());
        assertFalse(adColony.showWithAction(activity, action("twice")));
        assertTrue(chartboost.showWithAction(activity, action("chartboost")));
        assertTrue(vungle.showWithAction(activity, action("vungle")));
        // Closing happens on idle: the three actions run in show order, and AdColony and Vungle
        // have both loaded their next ad.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("adcolony", "chartboost", "vungle"), calls);
        assertTrue(adColony.isAvailable());
        assertTrue(vungle.isAvailable());

        // A placement the SDK was not initialised with cannot play, so the action runs at once, as
        // the fourth entry.
        new VungleInterstitial(VunglePub.getInstance(), "unknown").showWithAction(activity, action("at once"));
        assertEquals("at once", calls.get(3));
        // nothing loaded yet, or nothing to play
        assertFalse(new AdColonyInterstitial("zone", null).show(activity));
        assertFalse(new VungleInterstitial(VunglePub.getInstance(), "unknown").show(activity));
    }

    @Test
    public void superSonicPrefersInterstitialThenOfferwallAndFiresEachActionOnce() {
        SuperSonicInterstitial superSonic = new SuperSonicInterstitial(activity, "user", "key");
        IronSource.init(activity, "key", IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO);
        // The one wrapper is the listener for all three ad units, so it learns which of them are
        // ready.
        IronSource.setInterstitialListener(superSonic);
        IronSource.setRewardedVideoListener(superSonic);
        IronSource.setOfferwallListener(superSonic);
        ShadowLooper.idleMainLooper();

        // Only the offerwall and the video are ready: no plain or exit interstitial is shown.
        assertFalse(superSonic.show(activity));
        assertFalse(superSonic.showEnd(activity, new EndAdListener() {
            @Override
            public void onClick() {
                calls.add("exit");
            }
        }));
        // No interstitial yet (this asks for one): the offerwall goes before the video.
        assertTrue(superSonic.showWithAction(activity, action("offerwall")));
        ShadowLooper.idleMainLooper();
        // After idle the interstitial requested by the first call is ready and takes precedence,
        // so the second call shows it.
        assertTrue(superSonic.showWithAction(activity, action("interstitial")));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("offerwall", "interstitial"), calls);
    }

    @Test
    public void aSuperSonicAdThatFailsToShowRunsTheActionThen() {
        // IronSource is not initialised here; the listener methods are called directly, in the
        // order the SDK reports events.
        SuperSonicInterstitial superSonic = new SuperSonicInterstitial(activity, "user", "key");
        IronSourceError error = new IronSourceError(1, "expired");
        // as the SDK reports each kind ready, then its show failing
        superSonic.onInterstitialAdReady();
        superSonic.showWithAction(activity, action("interstitial"));
        // A failed show still runs the pending action so the caller can go on, and each action
        // appears once in calls.
        superSonic.onInterstitialAdShowFailed(error);
        superSonic.onOfferwallAvailable(true);
        superSonic.showWithAction(activity, action("offerwall"));
        superSonic.onOfferwallShowFailed(error);
        superSonic.onRewardedVideoAvailabilityChanged(true);
        superSonic.showWithAction(activity, action("video"));
        superSonic.onRewardedVideoAdShowFailed(error);
        assertEquals(Arrays.asList("interstitial", "offerwall", "video"), calls);
    }

    @Test
    public void aShowReportsWhatItShowedAndANativeAdRendersOnlyOnceLoaded() {
        AppNextInterstitial appNext = new AppNextInterstitial(activity, "an-place");
        Bundle metaData = new Bundle();
        metaData.putString("applovin.sdk.key", "test-key");
        // The Applovin wrapper reads its SDK key from the application metadata, so the key is set
        // before construction.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
        ApplovinInterstitial applovin = new ApplovinInterstitial(activity);
        FBInterstitial fb = new FBInterstitial(activity, "fb-native", "fb-int");
        LinearLayout template = new LinearLayout(activity);
        // Rendering before the Facebook native ad has loaded adds nothing to the template.
        fb.render(activity, template, NativeHeight.HEIGHT_120);
        assertEquals(0, template.getChildCount());
        // Nothing has loaded before idle, so both shows return false.
        assertFalse(appNext.show(activity));
        assertFalse(applovin.show(activity));
        ShadowLooper.idleMainLooper();
        VungleInterstitial vungle = new VungleInterstitial(vungleWithPlacement("r"), "r");

        assertTrue(appNext.show(activity));
        assertFalse("the shown ad is spent", appNext.isAvailable());
        assertTrue(applovin.showAdRewardWithAction(activity, reward));
        assertTrue(vungle.showAdRewardWithAction(activity, reward));
        // Rewards arrive on idle as "<network> 1", and by then AppNext has loaded its next ad.
        ShadowLooper.idleMainLooper();
        assertTrue("the next one has loaded", appNext.isAvailable());
        assertEquals(Arrays.asList("applovin 1", "vungle 1"), calls);
    }

    @Test
    public void aRewardForAnUnknownPlacementFails() {
        // The placement differs from the one Vungle was initialised with, so the reward fails
        // once.
        new VungleInterstitial(vungleWithPlacement("r"), "unknown").showAdRewardWithAction(activity, reward);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("failed"), calls);
    }
}
