/*
 * Robolectric tests drive the static AdsWrapper facade. They cover initialising from an AdsConfig
 * or a tag-manager Container, the interstitial, exit, rewarded, banner and native-ad flows, and
 * the premium switch. Because AdsWrapper keeps its state in static fields, setUp calls reset()
 * before each case, and tearDown restores the static premium flag and log level. The listener
 * fields append tags to the shared events list, so comparing events.toString() with, for example,
 * "[no reward, action, exit]" checks both whether callbacks ran and in what order. Network
 * callbacks come through the main looper, so tests assert once before idle() and again after it,
 * which tells an immediate callback from a deferred one.
 */
package com.tellato.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.tagmanager.Container;
import com.google.gson.Gson;
import com.tellato.android.ads.banner.BannerDivider;
import com.tellato.android.ads.interstitials.AdMobInterstitial;
import com.tellato.android.ads.interstitials.AppNextInterstitial;
import com.tellato.android.ads.interstitials.ApplovinInterstitial;
import com.tellato.android.ads.interstitials.FBInterstitial;
import com.tellato.android.ads.interstitials.VungleInterstitial;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeAds;
import com.tellato.android.ads.nativeads.NativeAdsListener;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.domain.LinkedAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsWrapperTest {

    private AppCompatActivity activity;
    /**
     * Every listener below only appends a tag here, in arrival order, so a test can tell a
     * callback that ran at once from one that ran only after the looper idled.
     */
    private final List<String> events = new ArrayList<>();

    private final ActionAdListener action = new ActionAdListener() {
        @Override
        public void startAction() {
            events.add("action");
        }
    };
    private final EndAdListener exit = new EndAdListener() {
        @Override
        public void onClick() {
            events.add("exit");
        }
    };
    /**
     * Records "reward <currency> <amount>" on success, so a Vungle reward shows as "reward vungle
     * 1", and records "no reward" when the wrapper gives up.
     */
    private final ActionAdRewardListener reward = new ActionAdRewardListener() {
        @Override
        public void startActionSuccess(String currency, int amount) {
            events.add("reward " + currency + " " + amount);
        }

        @Override
        public void startActionFailed() {
            events.add("no reward");
        }
    };
    private final BannerAdListener banner = new BannerAdListener() {
        @Override
        public void onAdLoaded() {
            events.add("banner");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Static state is cleared before the activity is built, so nothing a previous case
        // registered or flagged reaches this one.
        reset();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Premium and the log level are static and reset() does not touch them, so they are put
        // back here; a premium flag left on would make later cases skip ads.
        AdsWrapper.setPremium(false);
        AdsWrapper.setDebugLogLevel(AdsWrapper.RELEASE);
    }

    /** AdsWrapper keeps its networks in static fields: clear them so each case initialises anew. */
    public static void reset() throws Exception {
        // Collections and maps are emptied in place rather than replaced, so a reference a test
        // still holds, such as AdsWrapper.cosmicMobileBanners, is emptied too; bannerFallbackChain
        // copies that list before calling reset for this reason.
        for (Field field : AdsWrapper.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            }
        }
        // Fields that are not collections are set by name: INITIALISED goes back to false so a new
        // initialise is not treated as a repeat, which the first test shows would keep the earlier
        // config, and random gets a fresh Random so the stub from
        // lotteryDrawFallsBackToAReadyNetwork does not decide later draws.
        setStatic(AdsWrapper.class, "INITIALISED", false);
        setStatic(AdsWrapper.class, "initListener", null);
        setStatic(AdsWrapper.class, "nativeAdsRefreshed", null);
        setStatic(AdsWrapper.class, "random", new Random());
        // NativeAds holds its own static reference outside AdsWrapper, so that reference is
        // cleared separately.
        setStatic(NativeAds.class, "nativeAdReference", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField throws NoSuchFieldException when the name is absent, so renaming one of
        // these fields in AdsWrapper or NativeAds fails every test in setUp.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrapperField(String name) throws Exception {
        Field field = AdsWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock; work posted with
        // a delay needs ShadowLooper.idleMainLooper with a duration, as the dialog tests use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init(AdsConfig config) {
        // Each initialise is followed by idle() so that the init callbacks posted to the main
        // looper, the InitListener call among them, have run before the test asserts.
        AdsWrapper.initialise(activity, config, false);
        idle();
    }

    private static Container container(String json) throws Exception {
        // The (String, JSONObject, long) constructor is reached with getDeclaredConstructor and
        // setAccessible, so a Container can be built from literal JSON; org.json accepts the
        // single-quoted strings the tests pass in.
        Constructor<Container> constructor = Container.class.getDeclaredConstructor(String.class, JSONObject.class, long.class);
        constructor.setAccessible(true);
        return constructor.newInstance("GTM-TEST", new JSONObject(json), 1L);
    }

    /** Each network claims as many consecutive keys as its weight, in the fixed init order. */
    @Test
    public void initialiseFromConfigBuildsWeightedStartAndExitLotteries() throws Exception {
        // The listener is installed directly, before init, because reset cleared it; told must
        // then hold one "complete" and no failure.
        final List<String> told = new ArrayList<>();
        setStatic(AdsWrapper.class, "initListener", new InitListener() {
            @Override
            public void initComplete() {
                told.add("complete");
            }

            @Override
            public void initFailed(String message) {
                told.add("failed " + message);
            }
        });
        // Traced through the init order: AdMob's weight 2 takes keys 0 and 1, Facebook's 3 takes 2
        // to 4 and AppNext's 1 takes 5, which makes six start keys even though AppNext is
        // configured first; Facebook's exit weight 4 fills the four exit keys.
        AdsConfig config = new AdsConfig()
                .appnext("an-place", 1, 9)
                .fb("fb-int", "fb-native", 3, 4)
                .admobInterstitialAdUnit("admob-int", 2, "admob-reward", "admob-native")
                .adColony("ac-app", "ac-zone", "ac-reward", 0, 5);
        init(config);

        assertTrue(AdsWrapper.isInitilized());
        assertEquals("[complete]", told.toString());
        Map<Integer, Object> ads = wrapperField("ads");
        Map<Integer, Object> adEnds = wrapperField("adEnds");
        assertEquals(6, ads.size());
        assertTrue(ads.get(0) instanceof AdMobInterstitial);
        assertTrue(ads.get(1) instanceof AdMobInterstitial);
        assertTrue(ads.get(2) instanceof FBInterstitial);
        assertTrue(ads.get(4) instanceof FBInterstitial);
        assertTrue(ads.get(5) instanceof AppNextInterstitial);
        // AppNext's exit weight is not used and AdColony with start weight 0 is skipped.
        assertEquals(4, adEnds.size());
        // The exit lottery holds the same FBInterstitial object as the start lottery, not a second
        // instance.
        assertSame(ads.get(2), adEnds.get(3));
        // nets counts registered networks, one each for AdMob, Facebook and AppNext, however many
        // lottery keys each holds.
        assertEquals(3, AdsWrapper.nets.size());
        assertTrue(AdsWrapper.checkAvailableInterstitial(FBInterstitial.class));

        // A second initialise keeps the first config.
        AdsWrapper.initialise(activity, new AdsConfig().fbBannerAdUnit("other"), false);
        assertSame(config, AdsWrapper.getCurrentConfig());
        assertEquals(3, AdsWrapper.nets.size());
    }

    @Test
    public void initialiseFromContainersReadsTheirKeysAndDefaults() throws Exception {
        // Keys follow cc-ads-<kind>-<network>: fr gives the start weight, fre the exit weight, and
        // uid and plid the unit and placement ids; the string values such as '40' become integer
        // weights.
        AdsWrapper.initialise(activity, container("{'cc-ads-fr-admob':'40','cc-ads-uid-admob':'admob-int',"
                + "'cc-ads-plid-fb':'fb-int','cc-ads-fr-fb':'20','cc-ads-fre-fb':'',"
                + "'cc-ads-uid-admob-banner':'admob-banner','cc-ads-fr-vungle':'5','cc-ads-uid-vungle':'vg'}"), false);
        AdsConfig config = AdsWrapper.getCurrentConfig();
        assertEquals(40, config.adMobProbability);
        assertEquals("", config.admobAdrewardAdUnit);
        // The empty 'cc-ads-fre-fb' value gives the default exit weight 30, and that fills all 30
        // exit keys.
        assertEquals(30, config.fbEndProbability);
        assertEquals("admob-banner", AdsWrapper.getAdmobBannerUnitId());
        // 40 AdMob start keys plus 20 Facebook start keys make 60.
        assertEquals(60, ((Map<?, ?>) wrapperField("ads")).size());
        assertEquals(30, ((Map<?, ?>) wrapperField("adEnds")).size());
        // Vungle has no placement key set: it is not registered.
        idle();
        assertEquals(2, AdsWrapper.nets.size());

        // reset is needed between containers because a second initialise keeps the first config.
        reset();
        // An empty iim- value falls back to the default- key: 'iim-ads-fr-admob' is '', so the
        // weight 10 and the unit 'd-admob' come from the default- keys, while the iim- Facebook
        // placement is used as given.
        AdsWrapper.initialiseIIM(activity, container("{'iim-ads-fr-admob':'','default-ads-fr-admob':'10',"
                + "'default-ads-uid-admob':'d-admob','iim-ads-plid-fb':'iim-fb','iim-ads-fr-fb':'5'}"));
        config = AdsWrapper.getCurrentConfig();
        assertEquals("d-admob", config.admobInterstitialAdUnit);
        assertEquals(10, config.adMobProbability);
        assertEquals("iim-fb", config.fbInterstitialId);
        assertEquals(30, config.fbEndProbability);

        reset();
        // In debug mode the container's Facebook weight 77 is not used: both Facebook weights read
        // 10, and AppNext's exit weight reads 100 although the container gives AppNext only a
        // start weight of 7.
        AdsWrapper.initialiseDebug(activity, container("{'cc-ads-plid-fb':'fb-int','cc-ads-fr-fb':'77',"
                + "'cc-ads-appnext':'an','cc-ads-fr-appnext':'7'}"));
        config = AdsWrapper.getCurrentConfig();
        assertEquals(10, config.fbProbability);
        assertEquals(10, config.fbEndProbability);
        assertEquals(100, config.appNextEndProbability);
    }

    @Test
    public void interstitialWithActionRunsTheActionWhenTheAdCloses() {
        AdsWrapper.loadInterstitialWithAction(activity, action);
        // Without initialise the wrapper runs the action synchronously, before
        // loadInterstitialWithAction returns.
        assertEquals("not initialised: at once", "[action]", events.toString());

        init(new AdsConfig().admobInterstitialAdUnit("admob-int", 1, null, null));
        events.clear();
        // With one AdMob unit configured an ad is shown, so the action waits until idle() lets it
        // close.
        AdsWrapper.loadInterstitialWithAction(activity, action);
        assertTrue("the ad is up", events.isEmpty());
        idle();
        assertEquals("[action]", events.toString());
    }

    @Test
    public void interstitialWithDialogWaitsWithTheLoadingDialogThenShows() throws Exception {
        // runLoadingTask waits for a verbose log line, so the level is raised before the flow
        // starts.
        AdsWrapper.setDebugLogLevel(AdsWrapper.VERBOSE);
        init(new AdsConfig().fb("fb-int", null, 1, 0));
        ImageView logo = new ImageView(activity);
        // The clock is advanced by the same 100 passed here, in milliseconds; by then the logo is
        // GONE and the loading dialog with its animated squares is up, while no action has run.
        AdsWrapper.loadInterstitialWithActionWithDialog(activity, logo, 100, action);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, logo.getVisibility());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading.findViewById(R.id.animated_squares));
        assertTrue(loading.isShowing());
        assertTrue(events.isEmpty());

        runLoadingTask();
        assertFalse(loading.isShowing());
        assertEquals("[action]", events.toString());
    }

    @Test
    public void aHomePressDuringTheLoadingDialogDropsTheAd() throws Exception {
        AdsWrapper.setDebugLogLevel(AdsWrapper.VERBOSE);
        init(new AdsConfig().fb("fb-int", null, 1, 0));
        // A null logo and 0 are accepted here, and one idle is enough for the loading dialog to
        // appear.
        AdsWrapper.loadInterstitialWithActionWithDialog(activity, null, 0, action);
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A close-system-dialogs broadcast with reason "homekey" is what the platform sends on a
        // Home press; it must dismiss the dialog, and the task finishing afterwards must not run
        // the action.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(loading.isShowing());
        runLoadingTask();
        assertTrue(events.isEmpty());
    }

    /** Pumps the main looper until the LoadInterstitalTask has finished its polling. */
    private void runLoadingTask() throws InterruptedException {
        // Progress needs both looper time and real time, so each pass moves the main clock 50 ms
        // and sleeps 10 ms; after 10 seconds of wall time the loop stops and the assert below
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (!logged("LoadInterstitalTask onPostExecuted") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(logged("LoadInterstitalTask onPostExecuted"));
        // A last idle lets the work the task posted on finishing run before the caller asserts.
        idle();
    }

    private static boolean logged(String message) {
        // Only an exact match under the CCAds tag counts; a message with extra text is not found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CCAds")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** A drawn network that is not ready gives way to the first ready one in registration order. */
    @Test
    public void lotteryDrawFallsBackToAReadyNetwork() throws Exception {
        // AdMob gets an empty unit id, so it sits at key 0 but is not ready, while Facebook holds
        // key 1.
        init(new AdsConfig().admobInterstitialAdUnit("", 1, null, null).fb("fb-int", null, 1, 1));
        // The stub returns 0 for any bound, so a draw made with nextInt always picks key 0, the
        // AdMob entry.
        setStatic(AdsWrapper.class, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        });
        assertTrue(((Map<?, ?>) wrapperField("ads")).get(0) instanceof AdMobInterstitial);
        AdsWrapper.loadInterstitialWithAction(activity, action);
        assertTrue("Facebook shows instead", events.isEmpty());
        idle();
        assertEquals("[action]", events.toString());
    }

    @Test
    public void exitInterstitialAndExitDialog() {
        // Facebook has exit weight 1 and AppNext's exit weight is not used, so the exit
        // interstitial can only be Facebook's.
        init(new AdsConfig().fb("fb-int", null, 1, 1).appnext("an-place", 1, 0));
        AdsWrapper.loadInterstitialExit(activity, exit);
        assertTrue(events.isEmpty());
        idle();
        assertEquals("[exit]", events.toString());

        AdsWrapper.showExitDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // AppNext's native ads fill the dialog's template.
        LinearLayout layoutAds = (LinearLayout) dialog.findViewById(R.id.template_container).findViewById(R.id.layoutAds);
        assertEquals(3, layoutAds.getChildCount());
        dialog.findViewById(R.id.dialogButtonNO).performClick();
        // The clock is moved a full second before the dialog is checked; declining closes it and
        // keeps the activity open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        AdsWrapper.showExitDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        // Confirming dismisses the dialog and finishes the activity with no looper step in
        // between.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedAdsAndThePremiumSwitch() {
        // Before initialise, the reward call fails synchronously with "no reward".
        AdsWrapper.loadAdrewardWithAction(activity, reward);
        assertEquals("[no reward]", events.toString());

        init(new AdsConfig().vungle("vg-app", "vg-place", 1));
        assertTrue(AdsWrapper.checkAvailableAdRewarded());
        // Asking for a class that has no registered network fails at once and adds a second "no
        // reward".
        AdsWrapper.loadAdrewardWithAction(activity, reward, ApplovinInterstitial.class);
        assertEquals("no network of that class", "[no reward, no reward]", events.toString());
        events.clear();
        AdsWrapper.loadAdrewardWithAction(activity, reward, VungleInterstitial.class);
        idle();
        assertEquals("[reward vungle 1]", events.toString());

        events.clear();
        // Work still queued from the Vungle show runs before premium is switched on.
        idle();
        AdsWrapper.setPremium(true);
        assertFalse(AdsWrapper.checkAvailableAdRewarded());
        assertTrue(AdsWrapper.checkAvailableAdRewardedPremium());
        // With premium on, the plain reward call reports failure and the interstitial and exit
        // calls run their listeners at once; only the Premium variant still plays Vungle's reward
        // after idle.
        AdsWrapper.loadAdrewardWithAction(activity, reward);
        AdsWrapper.loadInterstitialWithAction(activity, action);
        AdsWrapper.loadInterstitialExit(activity, exit);
        assertEquals("[no reward, action, exit]", events.toString());
        AdsWrapper.loadAdrewardWithActionPremium(activity, reward);
        idle();
        assertEquals("[no reward, action, exit, reward vungle 1]", events.toString());

        // In premium mode the banner container stays empty even after idle, and the exit dialog is
        // skipped, so the activity finishes at once.
        RelativeLayout container = bannerContainer();
        AdsWrapper.loadBanner50customParams(activity, container, banner);
        idle();
        assertEquals(0, container.getChildCount());
        AdsWrapper.showExitDialog(activity);
        assertTrue("premium leaves at once", activity.isFinishing());
    }

    private RelativeLayout bannerContainer() {
        RelativeLayout container = new RelativeLayout(activity);
        // Setting the container as the content view attaches it to the window; its 1 px height is
        // checked only after loadBanner50 has resized it.
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return container;
    }

    /** Facebook, then AdMob from Facebook's error, then the cross-promo banner from AdMob's. */
    @Test
    public void bannerFallbackChain() throws Exception {
        // Gson parses the unquoted keys and single-quoted values leniently; resource holds a
        // drawable id so the cross-promo banner has an image.
        AdsWrapper.cosmicMobileBanners.add(new Gson().fromJson(
                "{title:'Dog Piano',link:'https://example.com/dog',resource:" + R.drawable.ads_prezent + "}", LinkedAd.class));
        RelativeLayout container = bannerContainer();
        AdsWrapper.loadBanner50customParams(activity, container, banner);
        assertEquals("not initialised: cross-promo", "Dog Piano", bannerTitle(container));
        assertEquals("[banner]", events.toString());

        // Each row pairs a Facebook and an AdMob banner id with the view class expected in the
        // same row of shown: both ids give Facebook's AdView, an empty Facebook id gives AdMob's,
        // and two empty ids leave the cross-promo LinearLayout.
        String[][] ids = {{"fb-banner", "admob-banner"}, {"", "admob-banner"}, {"", ""}};
        String[] shown = {"com.facebook.ads.AdView", "com.google.android.gms.ads.AdView", "android.widget.LinearLayout"};
        for (int i = 0; i < ids.length; i++) {
            // reset empties cosmicMobileBanners in place, so its entries are copied out first and
            // added back afterwards.
            List<LinkedAd> crossPromo = new ArrayList<>(AdsWrapper.cosmicMobileBanners);
            reset();
            AdsWrapper.cosmicMobileBanners.addAll(crossPromo);
            events.clear();
            init(new AdsConfig().fbBannerAdUnit(ids[i][0]).admobBannerAdUnit(ids[i][1]));
            container = bannerContainer();
            AdsWrapper.loadBanner50customParams(activity, container, banner);
            // Two idles: one for the first network's answer and one for the stage it falls back
            // to.
            idle();
            idle();
            assertEquals(1, container.getChildCount());
            assertEquals(shown[i], container.getChildAt(0).getClass().getName());
            assertEquals("[banner]", events.toString());
        }

        container = bannerContainer();
        AdsWrapper.loadBanner50(activity, container, BannerDivider.BOTTOM, banner);
        float density = activity.getResources().getDisplayMetrics().density;
        // The BOTTOM divider leaves the container 53 dp high, rounded to the nearest pixel: at
        // density 1.5, 53 × 1.5 + 0.5 = 80 px.
        assertEquals((int) (53 * density + 0.5f), container.getLayoutParams().height);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    private static String bannerTitle(ViewGroup container) {
        return ((TextView) container.findViewById(R.id.bannerTitle)).getText().toString();
    }

    /** Native sources are tried in registration order: AdMob's ad first, then AppNext's. */
    @Test
    public void nativeAdsRenderTheFirstSourceWithAds() throws Exception {
        // AdMob has a native unit and AppNext a start weight, so both can supply native ads, and
        // AdMob is registered first.
        init(new AdsConfig().admobInterstitialAdUnit("admob-int", 1, null, "admob-native").appnext("an-place", 1, 0));
        LinearLayout template = new LinearLayout(activity);
        AdsWrapper.renderNativeAds(activity, template, NativeHeight.HEIGHT_120);
        assertEquals(1, template.getChildCount());
        assertEquals("com.google.android.gms.ads.NativeExpressAdView", template.getChildAt(0).getClass().getName());
        // AdMob's next native ad is still loading: AppNext's ads are listed.
        template = new LinearLayout(activity);
        AdsWrapper.renderNativeAds(activity, template, NativeHeight.HEIGHT_120);
        assertEquals(3, ((ViewGroup) template.findViewById(R.id.layoutAds)).getChildCount());

        // The corner ad: AppNext containers carry no Facebook ad, so the built-in one shows.
        RelativeLayout main = new RelativeLayout(activity);
        AdsWrapper.showNativeAd(activity, main);
        assertEquals(1, main.getChildCount());
        assertTrue(NativeAds.isNativeAdShowing());
    }

    /** Renders a refreshed native ad and lets each stage of the chain answer. */
    private void renderRefreshed(LinearLayout template) {
        AdsWrapper.renderNativeAdRefreshed(activity, template);
        idle();
        idle();
        idle();
    }

    @Test
    public void refreshedNativeAdFallsThroughTheChain() throws Exception {
        init(new AdsConfig().fb("fb-int", "fb-native", 1, 0));
        LinearLayout template = new LinearLayout(activity);
        // The template is hidden until an ad arrives and is shown again once the Facebook native
        // ad loads on the next idle.
        AdsWrapper.renderNativeAdRefreshed(activity, template);
        assertEquals(View.GONE, template.getVisibility());
        idle();
        assertEquals(View.VISIBLE, template.getVisibility());
        assertEquals(1, template.getChildCount());

        // No Facebook or AdMob native id: AppNext's wide image after their errors.
        reset();
        init(new AdsConfig().appnext("an-place", 1, 0));
        template = new LinearLayout(activity);
        renderRefreshed(template);
        assertEquals(View.VISIBLE, template.getVisibility());
        assertTrue(template.getChildAt(0) instanceof ImageView);

        // Every source fails, so cross-promo fills the first container; an ad loaded later goes
        // to the container that asked for it.
        reset();
        AdsConfig config = new AdsConfig();
        init(config);
        renderRefreshed(new LinearLayout(activity));
        // The change is made on the object given to init, which getCurrentConfig returns as the
        // same object, as the first test asserts.
        config.appnext("an-place", 1, 0);
        template = new LinearLayout(activity);
        renderRefreshed(template);
        assertEquals(View.VISIBLE, template.getVisibility());
    }

    @Test
    public void aFacebookCornerAdTellsItsListenerWhenShown() {
        // The container is filled by hand with a Facebook NativeAd loaded through the SDK, without
        // going through AdsWrapper.
        NativeAdContainer container = new NativeAdContainer();
        container.nativeAd = new NativeAd(activity, "fb-native");
        container.nativeAd.loadAd();
        idle();
        RelativeLayout main = new RelativeLayout(activity);
        // Only onShowAd records anything; the close and click callbacks are empty, so events shows
        // the show alone.
        NativeAds.showNativeAd(activity, container, main, new NativeAdsListener() {
            @Override
            public void onShowAd() {
                events.add("shown");
            }

            @Override
            public void onCloseAd() {
            }

            @Override
            public void onClickAd() {
            }
        });
        idle();
        assertEquals(1, main.getChildCount());
        assertEquals("[shown]", events.toString());
    }
}
