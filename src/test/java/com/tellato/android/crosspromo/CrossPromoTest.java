/*
 * Runs cross-promotion downloads against the local backend from LocalBackendRule and reads results
 * back through the on-device cache via loadLocalAds. Tests cover three things: AdsWrapper
 * initialisation fetching locations and weighting banners, a cache that outlives a stopped
 * backend, and referrals, of which only a cross-promo one is posted. Background tasks are awaited
 * with waitFor, which idles the main looper so that listener callbacks run. Assertions placed
 * before such a wait would race the tasks.
 */
package com.tellato.android.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellato.android.ads.AdsConfig;
import com.tellato.android.ads.AdsWrapper;
import com.tellato.android.ads.interstitials.CosmicMobileInterstitial;
import com.tellato.android.common.tools.CMTools;
import com.tellato.android.crosspromo.domain.LinkedAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    /**
     * Host and path prefix under the backend root; appending a location name gives the file served
     * for that location.
     */
    private static final String ADS = "api.crosspromo.example/api/ads/";

    @Rule
    public final LocalBackendRule backend = new LocalBackendRule();

    /**
     * setup() takes the activity through create, start and resume, so the tasks get a live
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<LinkedAd> cached(AdLocations location) {
        // Reads only the local cache for the location; no request is made.
        return new DownloadAdsTask(activity, location).loadLocalAds();
    }

    /** The interstitial added last; its offerwall download is queued after the others. */
    private static CosmicMobileInterstitial lastInterstitial() {
        // Scanning to the end keeps the last match, since AdsWrapper.nets may hold several
        // interstitials.
        CosmicMobileInterstitial last = null;
        for (Object net : AdsWrapper.nets) {
            if (net instanceof CosmicMobileInterstitial) {
                last = (CosmicMobileInterstitial) net;
            }
        }
        return last;
    }

    private static void waitForLastInterstitial() throws Exception {
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() {
                // The null check covers the time before any CosmicMobileInterstitial has been
                // added.
                return lastInterstitial() != null && lastInterstitial().isAvailable();
            }
        });
    }

    @Test
    public void initialiseDownloadsTheLocationsAndWeightsTheBanners() throws Exception {
        AdsConfig config = new AdsConfig();
        AdsWrapper.initialise(activity, config, true);
        waitForLastInterstitial();
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() {
                // Six banners come from three ads weighted 3, 2 and 1.
                return AdsWrapper.cosmicMobileBanners.size() == 6;
            }
        });
        // Ad i of n is added n - i times.
        assertEquals("[Dog Piano, Dog Piano, Dog Piano, Cat Puzzle, Cat Puzzle, Fish Memory]",
                AdsWrapper.cosmicMobileBanners.toString());
        // The sample backend gives four offerwall ads, while the launcher location caches nothing.
        assertEquals(4, cached(AdLocations.offerwall).size());
        assertEquals(0, cached(AdLocations.launcher).size());

        // A second entry downloads only the locations whose cache is empty.
        backend.write(ADS + "launcher", "[{\"title\":\"Owl Quiz\"}]");
        // native_ads now serves an empty list, yet its cache keeps three ads, which shows a
        // location with a filled cache is not fetched again.
        backend.write(ADS + "native_ads", "[]");
        AdsWrapper.initialiseCosmicMobileAds(activity, config);
        waitForLastInterstitial();
        assertEquals("[Owl Quiz]", cached(AdLocations.launcher).toString());
        assertEquals(3, cached(AdLocations.native_ads).size());
        // Banners are not added again on the second initialise: still six.
        assertEquals(6, AdsWrapper.cosmicMobileBanners.size());
    }

    @Test
    public void downloadedAdsAreCachedAndTheCacheOutlivesTheBackend() throws Exception {
        final List<List<LinkedAd>> loaded = new ArrayList<>();
        AdsLoadedListener listener = new AdsLoadedListener() {
            @Override
            public void onAdLoaded(List<LinkedAd> totalAds) {
                loaded.add(totalAds);
            }
        };
        // Both tasks run in the background, and each calls the listener once when done, so two
        // calls mark completion.
        new DownloadAdsTask(activity, AdLocations.offerwall, listener).execute();
        new DownloadAdsTask(activity, AdLocations.wallapaper_settings, listener).execute();
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() {
                return loaded.size() == 2;
            }
        });
        LinkedAd ad = cached(AdLocations.offerwall).get(1);
        // The cached list equals what the listener received, in the same order.
        assertEquals(loaded.get(0).toString(), cached(AdLocations.offerwall).toString());
        assertEquals("Dog Piano", ad.getTitle());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dogpiano", ad.getLink());
        assertEquals("http://cdn.crosspromo.example/icons/dogpiano.png", ad.getImgResource());
        // The sample entry has an image URL but no resource, so getResource is null.
        assertNull(ad.getResource());
        assertEquals("com.example.dogpiano", ad.getAppName());
        assertEquals("key-dogpiano", ad.getCrossPromoKey());
        // Each ad is stored with its location, as the enum name.
        assertEquals("offerwall", ad.getAdLocation());
        // A location the backend has no file for (404) loads nothing.
        assertEquals(0, loaded.get(1).size());

        // Backend down: the listener gets the cache, which stays; a click report fails quietly.
        backend.stop();
        new DownloadAdsTask(activity, AdLocations.offerwall, listener).execute();
        // Started together with the download, so the wait below also covers a failing click
        // report.
        new ClickAdsTask(activity, ad).execute();
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() {
                return loaded.size() == 3;
            }
        });
        assertEquals(4, loaded.get(2).size());
        assertEquals(4, cached(AdLocations.offerwall).size());
    }

    @Test
    public void everyReferralReachesTheAnalyticsAndOnlyACrossPromoOneIsPosted() throws Exception {
        final String referral = "api.crosspromo.example/api/referral";
        // A non-cross-promo source: it is logged but not posted to the referral path.
        CMTools.testDownloadRefferal("utm_source=google&utm_campaign=x&utm_content=y", activity);
        // Tasks run one after another: once this click is stored, a referral would have been too.
        new ClickAdsTask(activity, new LinkedAd()).execute();
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() throws Exception {
                return backend.read("api.crosspromo.example/api/click") != null;
            }
        });
        // No referral file was stored, so the google-sourced referral was not posted.
        assertNull(backend.read(referral));

        // utm_source CMpromo marks a cross-promo referral; campaign and content carry the clicked
        // app's package and its key.
        CMTools.testDownloadRefferal("utm_source=CMpromo&utm_campaign=com.example.catpuzzle&utm_content=key-catpuzzle", activity);
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() throws Exception {
                return backend.read(referral) != null;
            }
        });
        // The backend stores the posted body under the referral path, parsed here as JSON.
        JsonObject sent = new JsonParser().parse(backend.read(referral)).getAsJsonObject();
        assertEquals("pl.oblevia.talkingcats", sent.get("appName").getAsString());
        assertEquals("com.example.catpuzzle", sent.get("clickedAppName").getAsString());
        assertEquals("key-catpuzzle", sent.get("crossPromoKeyString").getAsString());

        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("Answers");
        // Three Answers logs: the first referral's Install entry, then the cross-promo referral's
        // Cross Promo entry followed by its Install entry.
        assertEquals(3, answers.size());
        assertTrue(answers.get(0).msg.contains("Install Referrals {event=google}"));
        assertTrue(answers.get(1).msg.contains("Cross Promo Referrals {event=com.example.catpuzzle}"));
        assertTrue(answers.get(2).msg.contains("Install Referrals {event=CMpromo}"));
    }
}
