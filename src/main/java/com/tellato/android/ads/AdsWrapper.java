/*
 * Static facade that configures several ad networks from a tag-manager container or an AdsConfig,
 * then serves banners, interstitials, rewarded ads, exit ads and native ads from them.
 * Initialisation registers the enabled networks in shared lists and in two weight maps, ads and
 * adEnds, where a network with weight n owns n consecutive integer keys, so a uniform random key
 * picks networks in proportion to their weights. Callers must run one of the initialise methods
 * before the show and check methods, which otherwise run the caller's action or report that
 * nothing is available. Banners try Facebook, then AdMob, then a locally cached cross-promotion
 * banner, keeping one view per activity keyed by the activity's identity hash. The lifecycle
 * methods forward start, resume, pause, stop and destroy events to the networks and to the
 * per-activity banner views.
 */
package com.tellato.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.tellato.android.ads.banner.BannerDivider;
import com.tellato.android.ads.banner.BannerPosition;
import com.tellato.android.ads.crosspromo.CrossPromoInterstitial;
import com.tellato.android.ads.domain.CrossPromoAd;
import com.tellato.android.ads.interstitials.AdColonyInterstitial;
import com.tellato.android.ads.interstitials.AdMobInterstitial;
import com.tellato.android.ads.interstitials.AppNextInterstitial;
import com.tellato.android.ads.interstitials.ApplovinInterstitial;
import com.tellato.android.ads.interstitials.ChartBoostInterstitial;
import com.tellato.android.ads.interstitials.CosmicMobileInterstitial;
import com.tellato.android.ads.interstitials.FBInterstitial;
import com.tellato.android.ads.interstitials.NativeAds;
import com.tellato.android.ads.interstitials.ShowAdReward;
import com.tellato.android.ads.interstitials.ShowInterstital;
import com.tellato.android.ads.interstitials.ShowInterstitalEnd;
import com.tellato.android.ads.interstitials.SuperSonicInterstitial;
import com.tellato.android.ads.interstitials.VungleInterstitial;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeAdsListener;
import com.tellato.android.ads.nativeads.NativeAdsRefreshed;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.tellato.android.ads.offerwall.OfferWall;
import com.tellato.android.ads.tasks.IdAsync;
import com.tellato.android.ads.tasks.OnFinishCallback;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.AdsLoadedListener;
import com.tellato.android.crosspromo.ClickAdsTask;
import com.tellato.android.crosspromo.DownloadAdsTask;
import com.tellato.android.crosspromo.OnCrossClickListener;
import com.tellato.android.crosspromo.OnCrossViewListener;
import com.tellato.android.crosspromo.PicassoBigCache;
import com.tellato.android.crosspromo.domain.LinkedAd;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tagmanager.Container;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdsWrapper {

	/**
	 * All state and methods are static; an instance is created only to build CurrentIndexes, which
	 * as a non-static inner class needs an enclosing object.
	 */
	private AdsWrapper() {

	}

    /**
     * Set by the four-argument initialise and notified from the first run of initialise(Activity,
     * AdsConfig, boolean), either as complete or as failed; later runs take the
     * already-initialised branch and do not notify it.
     */
    private static InitListener initListener = null;

    /**
     * Log level chosen through setDebugLogLevel, which accepts only VERBOSE or RELEASE; it starts
     * at RELEASE.
     */
    protected static int LOGGING = AdsWrapper.RELEASE;

	/**
	 * Set to true at the end of the first initialise(Activity, AdsConfig, boolean), even when a
	 * network threw during set-up. Later initialise calls then only refresh cross-promotion
	 * entries, and the show, check and banner-unit methods use it as their gate.
	 */
	private static boolean INITIALISED = false;
    /**
     * Premium switch set by setPremium; while it is true, most entry points skip loading and run
     * the caller's action or finish straight away. The two premium rewarded methods ignore it.
     */
    private static boolean NO_ADS = false;

	/**
	 * Activity from the first initialise call; every network set-up and the cross-promotion
	 * interstitial receive this one, and later initialise calls do not replace it.
	 */
	private static Activity CONTEXT;

    /**
     * Weight table for normal interstitials, from key to network, filled by addProbability with
     * consecutive keys, so a network with weight 3 holds three keys and is drawn three times as
     * often as one with weight 1.
     */
    private static Map<Integer, ShowInterstital> ads = new HashMap<>();
    /**
     * Weight table for exit interstitials, filled by addProbabilityEnd in the same way and drawn
     * from by loadInterstitialExit.
     */
    private static Map<Integer, ShowInterstitalEnd> adEnds = new HashMap<>();
    /**
     * Networks able to show rewarded ads, in registration order; the rewarded methods show the
     * first ready one that matches the requested classes.
     */
    private static final List<ShowAdReward> adrewards = new ArrayList<>();
    /**
     * Every registered interstitial network, once each and in registration order; used for lookup
     * by exact class and as the fallback order when the randomly drawn network has nothing ready.
     */
    public static final List<ShowInterstital> nets = new ArrayList<>();
    /**
     * Cross-promotion banner entries in which earlier ads appear more often (see
     * initCosmicMobileBannerAds); enableCosmicMobileBanner picks uniformly from this list.
     */
    public static final List<LinkedAd> cosmicMobileBanners = new ArrayList<>();
    /**
     * Offer walls handed out by prepareOfferWall, which always uses the first entry.
     */
    private static final List<OfferWall> offerwalls = new ArrayList<>();
    /**
     * Networks that also supply native ads, in registration order; renderNativeAds and
     * loadNativeAds read them.
     */
    private static final List<NativeAds> nativeAdses = new ArrayList<>();

    /**
     * One Facebook banner view per activity, keyed by System.identityHashCode of the activity, so
     * repeated load calls reuse the view and onDestroy can find and remove it.
     */
    private static Map<Integer, com.facebook.ads.AdView> adViewFbMap = new HashMap<>();
    /**
     * One AdMob banner view per activity, keyed by the same identity hash as the Facebook map and
     * used by the lifecycle methods in the same way.
     */
    private static Map<Integer, com.google.android.gms.ads.AdView> adViewMap = new HashMap<>();
    /**
     * Vungle SDK handle, set once initVungle obtains it; the lifecycle methods forward to it only
     * when it is non-null.
     */
    static VunglePub vunglePub = null;

    /**
     * Config from the first initialise; the lifecycle methods read its Chartboost fields and the
     * banner getters read its banner unit IDs.
     */
    private static AdsConfig ADSCONFIG;
    /**
     * Shared generator for the weighted draws in the two interstitial loaders.
     */
    private static Random random = new Random();

    /**
     * Queue for delayed interstitial requests from loadInterstitialWithActionWithDialog; onPause
     * removes all of its pending callbacks.
     */
    private static Handler interstitialDialogHandler = new Handler();
    /**
     * Network objects are kept in fields so the lifecycle methods can forward resume, pause and
     * destroy to them; each stays null when its network was not set up.
     */
    private static ApplovinInterstitial applovinInterstitial;
    private static RewardedVideoAd admobAdReward;
    private static NativeAdsRefreshed nativeAdsRefreshed;
    private static InterstitialAd admobInterstitial;
    private static FBInterstitial fbInterstitial;

    /**
     * The two values accepted by setDebugLogLevel.
     */
    public static final int VERBOSE = 0;
    public static final int RELEASE = 1;

    /**
     * Shows a banner at the top or bottom of relativeLayout, trying Facebook's 320x50 banner
     * first, then a smart AdMob banner through enableAdmob, then a cross-promotion banner. The
     * work is posted to the UI thread, each failure callback clears the layout, destroys and
     * forgets its view before moving to the next source, and listeners hear onAdLoaded only when a
     * source loads.
     */
    @Deprecated
	public static void loadBanner(final Activity activity, final RelativeLayout relativeLayout, final BannerPosition bannerPosition, final BannerAdListener... bannerListeners) {
        if (!NO_ADS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity's identity hash keys the per-activity banner maps, so each
                    // activity gets its own view and the same activity reuses it.
                    final int identity = System.identityHashCode(activity);
                    if (activity != null && relativeLayout != null && bannerPosition != null) {
                        // Full-width, wrap-height params centred in the parent; the switch below
                        // adds a top or bottom alignment on top of that.
                        final RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                        switch (bannerPosition) {
                            case BANNER_BOTTOM:
                                CCLog.i("Load banner on bottom");
                                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                break;
                            case BANNER_TOP:
                                CCLog.i("Load banner on top");
                                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                break;
                        }
                        // Facebook needs both a banner unit and a live connection; otherwise the
                        // AdMob step runs, which checks the connection again and ends at the
                        // cross-promotion banner when it still fails.
                        if (getFBBannerUnitId() != null && isNetAvailable(activity)) {
                            // The view is created, wired and added only the first time for this
                            // activity; later calls skip to the reload below.
                            if (adViewFbMap.get(identity) == null) {
                                adViewFbMap.put(identity, new com.facebook.ads.AdView(activity, getFBBannerUnitId(), com.facebook.ads.AdSize.BANNER_320_50));
                                adViewFbMap.get(identity).setAdListener(new AdListener() {
                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        CCLog.i("FB Banner not loaded");
                                        try {
                                            // Clearing the layout removes everything in it, not
                                            // only the failed banner, before the next source adds
                                            // its own view.
                                            relativeLayout.removeAllViews();
                                            adViewFbMap.get(identity).destroy();
                                            adViewFbMap.remove(identity);
                                        } catch (Exception e) {
                                            CCLog.e("FB Banner failed to remove view", e);
                                        }
                                        enableAdmob(activity, relativeLayout, adViewParams, bannerListeners);
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        CCLog.i("FB Banner loaded");
                                        for (BannerAdListener bannerAdListener : bannerListeners) {
                                            bannerAdListener.onAdLoaded();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }
                                });
                                relativeLayout.addView(adViewFbMap.get(identity), adViewParams);
                            }
                            adViewFbMap.get(identity).loadAd();
                        }else if (getAdmobBannerUnitId() != null) {
                            enableAdmob(activity, relativeLayout, adViewParams, bannerListeners);
                        } else {
                            relativeLayout.setGravity(Gravity.CENTER);
                            enableCosmicMobileBanner(activity, relativeLayout, adViewParams, bannerListeners);
                        }
                    } else {
                        CCLog.w("Something was null");
                    }
                }
            });
        }
	}

    /**
     * AdMob step of the deprecated banner chain: builds a SMART_BANNER view once per activity,
     * loads it with the test devices, and on a failed load or a missing unit or connection hands
     * over to enableCosmicMobileBanner with the same position params.
     */
    @Deprecated
    private static void enableAdmob(final Activity activity, final RelativeLayout relativeLayout, final RelativeLayout.LayoutParams adViewParams, final BannerAdListener... bannerListeners) {
        if (!NO_ADS) {
            final int identity = System.identityHashCode(activity);
            CCLog.i("Trying admob banner");
            if (getAdmobBannerUnitId() != null && isNetAvailable(activity)) {
                if (adViewMap.get(identity) == null) {
                    adViewMap.put(identity, new com.google.android.gms.ads.AdView(activity));
                    adViewMap.get(identity).setAdUnitId(getAdmobBannerUnitId());
                    adViewMap.get(identity).setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adViewMap.get(identity).setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            CCLog.i("Admob Banner not loaded");
                            relativeLayout.removeAllViews();
                            if(adViewMap.get(identity) != null) {
                                adViewMap.get(identity).destroy();
                                adViewMap.remove(identity);
                            }
                            enableCosmicMobileBanner(activity, relativeLayout, adViewParams, bannerListeners);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            CCLog.i("Admob Banner loaded");
                            for (BannerAdListener bannerAdListener : bannerListeners) {
                                bannerAdListener.onAdLoaded();
                            }
                        }
                    });
                    relativeLayout.addView(adViewMap.get(identity), adViewParams);
                }
                // Each load builds a new request listing every device in TestDevices.TEST_DEVICES,
                // so those devices are served test ads.
                AdRequest.Builder builder = new AdRequest.Builder();
                for (String td : TestDevices.TEST_DEVICES) {
                    builder.addTestDevice(td);
                }
                AdRequest adRequest = builder.build();
                adViewMap.get(identity).loadAd(adRequest);
            } else {
                enableCosmicMobileBanner(activity, relativeLayout, adViewParams, bannerListeners);
            }
        }
    }

    /**
     * Sizes relativeLayout to 53 dp, makes it visible, aligns the banner according to the divider
     * and tries Facebook, then AdMob, each only with a connection, then the cross-promotion
     * banner. With BOTTOM the banner is pushed to the top of the layout, with TOP to the bottom.
     */
    public static void loadBanner50(final Activity activity, final RelativeLayout relativeLayout, final BannerDivider bannerDivider, final BannerAdListener... bannerListeners) {
        if (!NO_ADS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && relativeLayout != null) {
                        Resources r = activity.getResources();
                        // Converts 53 dp to pixels and rounds to nearest: at density 1.5, 53 × 1.5
                        // = 79.5, plus 0.5 gives 80.0, cast to 80 pixels.
                        float px = 53 * (r.getDisplayMetrics().density);
                        relativeLayout.getLayoutParams().height = (int) (px + 0.5f);
                        relativeLayout.setVisibility(View.VISIBLE);

                        switch (bannerDivider){
                            case BOTTOM:
                                CCLog.i("Banner divider on bottom");
                                relativeLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                break;
                            case TOP:
                                CCLog.i("Banner divider on top");
                                relativeLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                break;
                        }
                        if (getFBBannerUnitId() != null && isNetAvailable(activity)) {
                            enableFBBanner50(activity, relativeLayout, bannerListeners);
                        }else if (getAdmobBannerUnitId() != null && isNetAvailable(activity)) {
                            enableAdmob50(activity, relativeLayout, bannerListeners);
                        } else {
                            enableCosmicMobileBanner(activity, relativeLayout, null, bannerListeners);
                        }
                    } else {
                        CCLog.w("Something was null");
                    }
                }
            });
        }
    }

	/**
	 * Sizes the layout to 50 dp and centres the banner; unlike the divider variant it does not
	 * check the connection before choosing Facebook or AdMob, so the choice rests only on which
	 * unit IDs the config holds.
	 */
	public static void loadBanner50(final Activity activity, final RelativeLayout relativeLayout, final BannerAdListener... bannerListeners) {
        if (!NO_ADS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && relativeLayout != null) {
                        Resources r = activity.getResources();
                        // At density 2.0 this gives 100 pixels; adding 0.5 before the int cast
                        // rounds fractional results to the nearest pixel.
                        float px = 50 * (r.getDisplayMetrics().density);
                        relativeLayout.getLayoutParams().height = (int) (px + 0.5f);
                        relativeLayout.setVisibility(View.VISIBLE);
                        relativeLayout.setGravity(Gravity.CENTER);

                        if (getFBBannerUnitId() != null) {
                            enableFBBanner50(activity, relativeLayout, bannerListeners);
                        }else if (getAdmobBannerUnitId() != null) {
                            enableAdmob50(activity, relativeLayout, bannerListeners);
                        } else {
                            enableCosmicMobileBanner(activity, relativeLayout, null, bannerListeners);
                        }
                    } else {
                        CCLog.w("Something was null");
                    }
                }
            });
        }
	}

    /**
     * Leaves the layout's size, visibility and gravity as the caller set them and only chooses the
     * banner source, also without a connection check.
     */
    public static void loadBanner50customParams(final Activity activity, final RelativeLayout relativeLayout, final BannerAdListener... bannerListeners) {
        if (!NO_ADS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && relativeLayout != null) {
                        if(getFBBannerUnitId() != null){
                            enableFBBanner50(activity, relativeLayout, bannerListeners);
                        } else if (getAdmobBannerUnitId() != null) {
                            enableAdmob50(activity, relativeLayout, bannerListeners);
                        }else {
                            enableCosmicMobileBanner(activity, relativeLayout, null, bannerListeners);
                        }

                    } else {
                      CCLog.w("Something was null");
                    }
                }
            });
        }
    }

    /**
     * Inflates the cross-promotion banner, fills it with a random entry from cosmicMobileBanners,
     * adds it to relativeLayout and tells the listeners it loaded. Nothing is added and no
     * listener is told when ads are off or the list is empty, which is the case until
     * initCosmicMobileBannerAds has found ads.
     */
    public static void enableCosmicMobileBanner(final Activity activity, final RelativeLayout relativeLayout,
                                                final RelativeLayout.LayoutParams adViewParams, final BannerAdListener... bannerListeners){
        if (!NO_ADS && cosmicMobileBanners.size() > 0) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            final LinearLayout bannerLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.cross_promo_banner, null);

            //bindviews
            ImageView bannerIcon = (ImageView) bannerLayout.findViewById(R.id.bannerIcon);
            TextView bannerTitle = (TextView) bannerLayout.findViewById(R.id.bannerTitle);
            RelativeLayout bannerClick = (RelativeLayout) bannerLayout.findViewById(R.id.bannerClick);

            Random random = new Random();
            // Uniform pick over the list; since earlier ads have more copies, they come up more
            // often: with three ads the list holds 3 + 2 + 1 = 6 entries and the first ad is
            // picked with chance 3/6.
            int randomCrossPromoAd = random.nextInt(cosmicMobileBanners.size());
			final LinkedAd pickedLinkedAd = cosmicMobileBanners.get(randomCrossPromoAd);

            //render
            if(pickedLinkedAd.getResource() != null){
                // A bundled drawable is used when the entry has one; otherwise the image is loaded
                // from its image reference through the Picasso cache.
                bannerIcon.setImageResource(pickedLinkedAd.getResource());
            }else {
                // The view's tag holds the image reference and is set before the asynchronous load
                // starts.
                bannerIcon.setTag(pickedLinkedAd.getImgResource());
                PicassoBigCache picassoBigCache = new PicassoBigCache();
                picassoBigCache.getPicassoBigCache(activity).load(pickedLinkedAd.getImgResource()).into(bannerIcon);
            }

            bannerTitle.setText(pickedLinkedAd.getTitle());
            bannerClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On click the ad is reported through ClickAdsTask and its link is opened with
                    // an ACTION_VIEW intent.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pickedLinkedAd.getLink()));
                    ClickAdsTask clickAdsTask = new ClickAdsTask(activity, pickedLinkedAd);
                    clickAdsTask.execute();
                    activity.startActivity(browserIntent);
                }
            });

            // The deprecated chain passes its position params; the 50 dp variants pass null and
            // rely on the layout's gravity instead.
            if(adViewParams != null){
                relativeLayout.addView(bannerLayout, adViewParams);
            }else {
                relativeLayout.addView(bannerLayout);
            }

            CCLog.i("CM banner loaded");
            // Listeners are notified synchronously here, because this banner needs no network
            // load.
            for (BannerAdListener bannerAdListener : bannerListeners) {
                bannerAdListener.onAdLoaded();
            }
        }else {
            CCLog.i("CM banner not loaded");
        }
    }

    /**
     * Creates a BANNER_HEIGHT_50 Facebook view once per activity and loads it on every call. On
     * error it clears relativeLayout, destroys and forgets the view, and moves on to
     * enableAdmob50, which ends at the cross-promotion banner. Callers choose this path only when
     * getFBBannerUnitId is non-null.
     */
    public static void enableFBBanner50(final Activity activity, final RelativeLayout relativeLayout, final BannerAdListener... bannerListeners){
        if (!NO_ADS) {
            final int identity = System.identityHashCode(activity);
            if (adViewFbMap.get(identity) == null) {
                adViewFbMap.put(identity, new com.facebook.ads.AdView(activity, getFBBannerUnitId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50));
                adViewFbMap.get(identity).setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        CCLog.i("FB Banner not loaded");
                        try {
                            relativeLayout.removeAllViews();
                            adViewFbMap.get(identity).destroy();
                            adViewFbMap.remove(identity);
                        } catch (Exception e) {
                            CCLog.e("FB Banner failed to remove view", e);
                        }
                        enableAdmob50(activity, relativeLayout, bannerListeners);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        CCLog.i("FB Banner loaded");
                        for (BannerAdListener bannerAdListener : bannerListeners) {
                            bannerAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                relativeLayout.addView(adViewFbMap.get(identity));
            }
            // Reloading an existing view keeps the listener set when it was created, so a later
            // error still leads to the AdMob fallback.
            adViewFbMap.get(identity).loadAd();
        }
    }

    /**
     * AdMob step for the 50 dp banners: a fixed BANNER-size view per activity, loaded with the
     * test devices; a failed load or a missing unit leads to the cross-promotion banner with null
     * params.
     */
    public static void enableAdmob50(final Activity activity, final RelativeLayout relativeLayout, final BannerAdListener... bannerListeners){
        if (!NO_ADS) {
            final int identity = System.identityHashCode(activity);
            CCLog.i("Trying admob banner");
            if (getAdmobBannerUnitId() != null) {
                if (adViewMap.get(identity) == null) {
                    adViewMap.put(identity, new com.google.android.gms.ads.AdView(activity));
                    adViewMap.get(identity).setAdUnitId(getAdmobBannerUnitId());
                    adViewMap.get(identity).setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adViewMap.get(identity).setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            CCLog.i("Admob Banner not loaded");
                            relativeLayout.removeAllViews();
                            if(adViewMap.get(identity) != null) {
                                adViewMap.get(identity).destroy();
                                adViewMap.remove(identity);
                            }
                            enableCosmicMobileBanner(activity, relativeLayout, null, bannerListeners);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            CCLog.i("Admob Banner loaded");
                            for (BannerAdListener bannerAdListener : bannerListeners) {
                                bannerAdListener.onAdLoaded();
                            }
                        }
                    });
                    relativeLayout.addView(adViewMap.get(identity));
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                for (String td : TestDevices.TEST_DEVICES) {
                    builder.addTestDevice(td);
                }
                AdRequest adRequest = builder.build();
                adViewMap.get(identity).loadAd(adRequest);
            } else {
                enableCosmicMobileBanner(activity, relativeLayout, null, bannerListeners);
            }
        }
    }

    /**
     * Fills templateContainer with native ads from the first network that currently holds any,
     * falling back to locally cached cross-promotion ads. The cross-promotion list is read on the
     * calling thread; the choice and the rendering happen on the UI thread.
     */
    public static void renderNativeAds(final Activity activity, final LinearLayout templateContainer, final NativeHeight height) {
        if (!NO_ADS) {
            DownloadAdsTask downloadAdsTask = new DownloadAdsTask(activity, AdLocations.native_ads);
            final List<LinkedAd> cross = downloadAdsTask.loadLocalAds();

            // The cached ads are converted to CrossPromoAd so CrossPromoInterstitial can render
            // them, while the original LinkedAd objects are kept for click reporting.
            final List<CrossPromoAd> crossPromoAds = new ArrayList<>(cross.size());

            for(LinkedAd linkedAd : cross){
                crossPromoAds.add(new CrossPromoAd(linkedAd.getTitle(), linkedAd.getLink(), linkedAd.getImgResource()));
            }

            final CrossPromoClickListener crossPromoClickListener = new CrossPromoClickListener() {
                @Override
                public void onClick(CrossPromoAd crossPromoAd) {
                    for(LinkedAd linkedAd : cross){
                        // A click is matched back to its LinkedAd by image reference; the first
                        // match is reported and the loop stops, so when two entries share an image
                        // the earlier one is reported.
                        if(linkedAd.getImgResource().equals(crossPromoAd.getImgResource())){
                            ClickAdsTask clickAdsTask = new ClickAdsTask(activity, linkedAd);
                            clickAdsTask.execute();
                            break;
                        }
                    }
                }
            };


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean renderStatus = false;
                    CCLog.e("natives: " + nativeAdses.size());
                    // Only the first network holding native ads is tried: if its render throws,
                    // renderStatus goes back to false and the loop still ends, so no second
                    // network gets a turn.
                    for (NativeAds nativeAdCM : nativeAdses) {
                        CCLog.i("nativeAdCM: " + nativeAdCM.getClass().getName() + " -- " + nativeAdCM.getNativeAds().size());
                        if (nativeAdCM.getNativeAds().size() > 0) {
                            try {
                                nativeAdCM.render(activity, templateContainer, height);
                                renderStatus = true;
                            } catch (Exception e) {
                                renderStatus = false;
                                CCLog.e("nativeAdCM: failed to render AD", e);
                            }
                            break;
                        }
                    }
                    CCLog.e("nativeAdCM: render status: " + renderStatus);


                    // Cross-promotion ads fill in whenever no network rendered, including after a
                    // render exception.
                    if (!renderStatus && crossPromoAds != null && crossPromoAds.size() > 0){
                        CCLog.i("nativeAdCM Rendering crosspromo ads: " + crossPromoAds);
                        CrossPromoInterstitial.render(activity, templateContainer, crossPromoAds, crossPromoClickListener);
                    }

                }
            });
        }

    }

    /**
     * Loads a caller-owned native express view with a request that lists the test devices; nothing
     * else is set up here.
     */
    public static void renderNativeAds(final NativeExpressAdView nativeExpressAdView) {
        if (!NO_ADS) {
            AdRequest.Builder builder = new AdRequest.Builder();
            for (String td : TestDevices.TEST_DEVICES) {
                builder.addTestDevice(td);
            }

            AdRequest adRequest = builder.build();
            nativeExpressAdView.loadAd(adRequest);
        }
    }

    /**
     * Calls doInBackground directly instead of execute, so selecting and showing the ad run on the
     * calling thread and onPreExecute is not called.
     */
    public static void showNativeAd(final Activity activity, final ViewGroup mainLayout) {
        if (!NO_ADS) {
            NativeAsync nativeAsync = new NativeAsync(activity, mainLayout);
            nativeAsync.doInBackground();
        }
    }

    /**
     * After delay milliseconds, restyles the logo view, giving a ViewGroup a black background and
     * hiding an ImageView, and then either runs the action at once when ads are off or starts
     * LoadInterstitalTask. The runnable waits on interstitialDialogHandler, so an onPause before
     * it fires removes it and this path never runs the action.
     */
    public static void loadInterstitialWithActionWithDialog(final Activity activity, final View cmlogo, long delay, final ActionAdListener actionAdListener) {
		interstitialDialogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(cmlogo != null) {
                    // ViewGroup is tested first; an ImageView is not a ViewGroup, so at most one
                    // of the two branches applies.
                    if (cmlogo instanceof ViewGroup) {
                        cmlogo.setBackgroundColor(Color.BLACK);
                    } else if (cmlogo instanceof ImageView) {
                        cmlogo.setVisibility(View.GONE);
                    }
                }

                if (NO_ADS) {
                    if(actionAdListener != null) {
                        actionAdListener.startAction();
                    }
                }else {
                    new LoadInterstitalTask(activity, actionAdListener).execute();
                }
            }
        }, delay);
	}


    /**
     * Stores the listener before delegating, because the listener is read inside
     * initialise(Activity, AdsConfig, boolean).
     */
    public static void initialise(final Activity context, final Container container, final InitListener initListener, boolean addCosmicMobile){
        AdsWrapper.initListener = initListener;
        initialise(context, container, addCosmicMobile);
    }

    /**
     * Builds an AdsConfig from the container's string values and passes it on. A network is
     * configured only when its key is non-empty; its weight comes from the matching fr key and its
     * exit weight from the fre key, which defaults to 30 when empty. A non-numeric fr or fre value
     * throws NumberFormatException out of this method before any network is set up.
     */
    public static void initialise(final Activity context, final Container container, boolean... isinitCosmic) {
        // With no flag given the cross-promotion ads are added; with several flags the last one
        // wins, so (true, false) gives false.
        boolean addCosmic = true;
        for(boolean isinitCosmicAd : isinitCosmic){
            addCosmic = isinitCosmicAd;
        }
        CCLog.i("Container: " + container.getContainerId());
        CCLog.i("Container: " + container.getLastRefreshTime());
        AdsConfig adsconfig = new AdsConfig();
        // Presence is tested with the appnext key itself, while the weight also needs
        // cc-ads-fr-appnext to parse as a number.
        if(!container.getString("cc-ads-appnext").isEmpty()) {
            adsconfig = adsconfig.appnext(container.getString("cc-ads-appnext"),
                    Integer.parseInt(container.getString("cc-ads-fr-appnext")),
                    container.getString("cc-ads-fre-appnext").isEmpty() ? 30: Integer.parseInt(container.getString("cc-ads-fre-appnext"))
            );
        }

        // The mobilecore and supersonic keys both feed superSonic; when both are set, the
        // supersonic call runs second.
        if(!container.getString("cc-ads-fr-mobilecore").isEmpty()){
            adsconfig = adsconfig.superSonic(container.getString("cc-ads-uid-mobilecore"),
                    Integer.parseInt(container.getString("cc-ads-fr-mobilecore")),
                    container.getString("cc-ads-fre-mobilecore").isEmpty()? 30: Integer.parseInt(container.getString("cc-ads-fre-mobilecore")));
        }

        if(!container.getString("cc-ads-fr-supersonic").isEmpty()){
            adsconfig = adsconfig.superSonic(container.getString("cc-ads-uid-supersonic"),
                    Integer.parseInt(container.getString("cc-ads-fr-supersonic")), container.getString("cc-ads-fre-supersonic").isEmpty()? 30:
                    Integer.parseInt(container.getString("cc-ads-fre-supersonic"))
                    );
        }

        if(!container.getString("cc-ads-fr-admob").isEmpty()) {
            adsconfig = adsconfig.admobInterstitialAdUnit(container.getString("cc-ads-uid-admob"),
                    Integer.parseInt(container.getString("cc-ads-fr-admob")),
                    container.getString("cc-ads-uid-admob-adreward"),
                    container.getString("cc-ads-uid-admob-native"));
        }

        // Applovin's fre value has no default, so it must be numeric whenever the fr key is set.
        if(!container.getString("cc-ads-fr-applovin").isEmpty()) {
            adsconfig = adsconfig.applovin(Integer.parseInt(container.getString("cc-ads-fr-applovin")),
                    Integer.parseInt(container.getString("cc-ads-fre-applovin"))
            );
        }

        // Facebook is switched on by its placement key, and its fr value must then parse as a
        // number as well.
        if(!container.getString("cc-ads-plid-fb").isEmpty()) {
            adsconfig = adsconfig.fb(container.getString("cc-ads-plid-fb"),
                    container.getString("cc-ads-pnative-fb"),
                    Integer.parseInt(container.getString("cc-ads-fr-fb")),
                    container.getString("cc-ads-fre-fb").isEmpty() ? 30: Integer.parseInt( container.getString("cc-ads-fre-fb")));
        }

        if(!container.getString("cc-ads-fr-chboost").isEmpty()) {
            adsconfig = adsconfig.chartboost(container.getString("cc-ads-uid-chboost-id"),
                    container.getString("cc-ads-uid-chboost-sig"),
                    Integer.parseInt(container.getString("cc-ads-fr-chboost"))
            );
        }

        if(!container.getString("cc-ads-fr-startapp").isEmpty()) {
            adsconfig = adsconfig.startApp(container.getString("cc-ads-uid-startapp-did"),
                    container.getString("cc-ads-uid-startapp-aid"),
                    Integer.parseInt(container.getString("cc-ads-fr-startapp")),
                    container.getString("cc-ads-fre-startapp").isEmpty() ? 30 : Integer.parseInt(container.getString("cc-ads-fre-startapp"))
            );
        }

        if(!container.getString("cc-ads-fr-adcolony").isEmpty()) {
            adsconfig = adsconfig.adColony(container.getString("cc-ads-uid-adcolony-aid"),
                    container.getString("cc-ads-uid-adcolony-zid"),
                    container.getString("cc-ads-uid-adcolony-zidr"),
                    Integer.parseInt(container.getString("cc-ads-fr-adcolony")),
                    container.getString("cc-ads-fre-adcolony").isEmpty() ? 30 : Integer.parseInt(container.getString("cc-ads-fre-adcolony"))
            );
        }

        // Banner units are read separately from the interstitial keys; the banner methods reach
        // them through getAdmobBannerUnitId and getFBBannerUnitId.
        if(!container.getString("cc-ads-uid-admob-banner").isEmpty()) {
            adsconfig = adsconfig.admobBannerAdUnit(container.getString("cc-ads-uid-admob-banner"));
        }

        if(!container.getString("cc-ads-pbanner-fb").isEmpty()) {
            adsconfig = adsconfig.fbBannerAdUnit(container.getString("cc-ads-pbanner-fb"));
        }

        if(!container.getString("cc-ads-fr-vungle").isEmpty()) {
            adsconfig = adsconfig.vungle(
                    container.getString("cc-ads-uid-vungle"),
                    container.getString("cc-ads-uid-vungle-placement"),
                    Integer.parseInt(container.getString("cc-ads-fr-vungle")));
        }
        // The flag is passed on so a call made after the first initialisation can still add
        // cross-promotion entries.
        initialise(context, adsconfig, addCosmic);
    }

    /**
     * Same builder pattern with iim- keys, falling back to default- keys for mobilecore, AdMob and
     * startapp; exit weights are fixed at 50 for those, the rewarded and native AdMob units still
     * come from cc- keys, and cross-promotion ads are not added.
     */
    public static void initialiseIIM(final Activity context, final Container container) {
        AdsConfig adsconfig = new AdsConfig();

        if(!container.getString("iim-ads-fr-mobilecore").isEmpty()){
            adsconfig = adsconfig.superSonic(container.getString("iim-ads-uid-mobilecore"),
                    Integer.parseInt(container.getString("iim-ads-fr-mobilecore")), 50);
        }else if(!container.getString("default-ads-fr-mobilecore").isEmpty()){
            adsconfig = adsconfig.superSonic(container.getString("default-ads-uid-mobilecore"),
                    Integer.parseInt(container.getString("default-ads-fr-mobilecore")), 50);
        }

        if(!container.getString("iim-ads-fr-supersonic").isEmpty()){
            adsconfig = adsconfig.superSonic(container.getString("iim-ads-uid-supersonic"),
                    Integer.parseInt(container.getString("iim-ads-fr-supersonic")), 50);
        }

        if(!container.getString("iim-ads-fr-applovin").isEmpty()) {
            adsconfig = adsconfig.applovin(Integer.parseInt(container.getString("iim-ads-fr-applovin")),
                    Integer.parseInt(container.getString("iim-ads-fre-applovin"))
            );
        }

        if(!container.getString("iim-ads-fr-admob").isEmpty()) {
            adsconfig = adsconfig.admobInterstitialAdUnit(container.getString("iim-ads-uid-admob"),
                    Integer.parseInt(container.getString("iim-ads-fr-admob")),
                    container.getString("cc-ads-uid-admob-adreward"),
                    container.getString("cc-ads-uid-admob-native"));
        }else if(!container.getString("default-ads-fr-admob").isEmpty()) {
            adsconfig = adsconfig.admobInterstitialAdUnit(container.getString("default-ads-uid-admob"),
                    Integer.parseInt(container.getString("default-ads-fr-admob")),
                    container.getString("cc-ads-uid-admob-adreward"),
                    container.getString("cc-ads-uid-admob-native"));
        }

        if(!container.getString("iim-ads-fr-startapp").isEmpty()) {
            adsconfig = adsconfig.startApp(container.getString("iim-ads-uid-startapp-did"),
                    container.getString("iim-ads-uid-startapp-aid"),
                    Integer.parseInt(container.getString("iim-ads-fr-startapp")), 50);
        }else if(!container.getString("default-ads-fr-startapp").isEmpty()) {
            adsconfig = adsconfig.startApp(container.getString("default-ads-uid-startapp-did"),
                    container.getString("default-ads-uid-startapp-aid"),
                    Integer.parseInt(container.getString("default-ads-fr-startapp")), 50);
        }

        if (!container.getString("iim-ads-plid-fb").isEmpty()) {
            adsconfig = adsconfig.fb(container.getString("iim-ads-plid-fb"), container.getString("iim-ads-pnative-fb"), Integer.parseInt(container.getString("iim-ads-fr-fb")),
                    container.getString("iim-ads-fre-fb").isEmpty() ? 30: Integer.parseInt( container.getString("iim-ads-fre-fb")));
        }

        if(!container.getString("iim-ads-appnext").isEmpty()) {
            adsconfig = adsconfig.appnext(container.getString("iim-ads-appnext"),
                    Integer.parseInt(container.getString("iim-ads-fr-appnext")),
                    container.getString("iim-ads-fre-appnext").isEmpty() ? 30: Integer.parseInt(container.getString("iim-ads-fre-appnext")));
        }

        if(!container.getString("iim-ads-uid-admob-banner").isEmpty()) {
            adsconfig = adsconfig.admobBannerAdUnit(container.getString("iim-ads-uid-admob-banner"));
        }

        if(!container.getString("iim-ads-pbanner-fb").isEmpty()) {
            adsconfig = adsconfig.fbBannerAdUnit(container.getString("iim-ads-pbanner-fb"));
        }

        initialise(context, adsconfig, false);
	}


    /**
     * Reads the cc- keys but fixes some weights: appnext exit 100, Facebook 10 and 10, startapp
     * and adcolony exit 0. Vungle gets a null placement, so initVungle skips it. Cross-promotion
     * ads are added.
     */
    public static void initialiseDebug(final Activity context, final Container container) {
        AdsConfig adsconfig = new AdsConfig();

        if(!container.getString("cc-ads-appnext").isEmpty()) {
            adsconfig = adsconfig.appnext(container.getString("cc-ads-appnext"),
                    Integer.parseInt(container.getString("cc-ads-fr-appnext")), 100);
        }

        if(!container.getString("cc-ads-plid-fb").isEmpty()) {
            adsconfig = adsconfig.fb(container.getString("cc-ads-plid-fb"), container.getString("cc-ads-pnative-fb"), 10, 10);
        }

        if(!container.getString("cc-ads-fr-admob").isEmpty()) {
            adsconfig = adsconfig.admobInterstitialAdUnit(container.getString("cc-ads-uid-admob"),
                    Integer.parseInt(container.getString("cc-ads-fr-admob")),
                    container.getString("cc-ads-uid-admob-adreward"),
                    container.getString("cc-ads-uid-admob-native"));
        }

        if(!container.getString("cc-ads-fr-vungle").isEmpty()) {
            adsconfig = adsconfig.vungle(
                    container.getString("cc-ads-uid-vungle"),
                    null,
                    Integer.parseInt(container.getString("cc-ads-fr-vungle")
                ));
        }

        if(!container.getString("cc-ads-fr-chboost").isEmpty()) {
            adsconfig = adsconfig.chartboost(container.getString("cc-ads-uid-chboost-id"),
                    container.getString("cc-ads-uid-chboost-sig"),
                    Integer.parseInt(container.getString("cc-ads-fr-chboost"))
            );
        }

        if(!container.getString("cc-ads-fr-startapp").isEmpty()) {
            adsconfig = adsconfig.startApp(container.getString("cc-ads-uid-startapp-did"),
                    container.getString("cc-ads-uid-startapp-aid"),
                    Integer.parseInt(container.getString("cc-ads-fr-startapp")),
                    0
            );
        }

        if(!container.getString("cc-ads-fr-adcolony").isEmpty()) {
            adsconfig = adsconfig.adColony(container.getString("cc-ads-uid-adcolony-aid"),
                    container.getString("cc-ads-uid-adcolony-zid"),
                    container.getString("cc-ads-uid-adcolony-zidr"),
                    Integer.parseInt(container.getString("cc-ads-fr-adcolony")),
                    0
            );
        }

        if(!container.getString("cc-ads-uid-admob-banner").isEmpty()) {
            adsconfig = adsconfig.admobBannerAdUnit(container.getString("cc-ads-uid-admob-banner"));
        }
        if(!container.getString("cc-ads-pbanner-fb").isEmpty()) {
            adsconfig = adsconfig.fbBannerAdUnit(container.getString("cc-ads-pbanner-fb"));
        }
        initialise(context, adsconfig, true);
    }

    /**
     * Does the full set-up only once: the first call stores the context and config, starts each
     * configured network in a fixed order and, when asked, starts three cross-promotion downloads
     * and registers the cross-promotion interstitial. Later calls only log and, when asked,
     * refresh cross-promotion entries through initialiseCosmicMobileAds, leaving the stored config
     * as it was.
     */
    public static void initialise(final Activity context, final AdsConfig adsconfig, boolean addCosmicMobile) {

        if(INITIALISED){
            CCLog.w("AdsWrapper already initialised.");
            if (addCosmicMobile) {
                initialiseCosmicMobileAds(context, adsconfig);
            }
        }else {
            AdsWrapper.CONTEXT = context;
            AdsWrapper.ADSCONFIG = adsconfig;
            CCLog.i("Initializing Ads CM status: " + addCosmicMobile);
            // A fresh counter starts both weight tables at key 0, and the init order decides the
            // key ranges: AdMob with weight 3, then Facebook with weight 2, gives AdMob keys 0 to
            // 2 and Facebook keys 3 and 4. Vungle and SuperSonic register from callbacks, so their
            // keys start wherever the counter stands when those callbacks run.
            CurrentIndexes currentIndexes = (new AdsWrapper()).new CurrentIndexes();
            try {
                initAdmob(adsconfig, currentIndexes);
                initFB(adsconfig, currentIndexes);
                initChartBoost(adsconfig, currentIndexes);
                initApplovin(adsconfig, currentIndexes);
                initVungle(adsconfig, currentIndexes);
                initAdcolony(adsconfig, currentIndexes);
                initAppnext(adsconfig, currentIndexes);
                initSupersonic(adsconfig, currentIndexes);
                initNativeAdsOnList(adsconfig);
                if (addCosmicMobile) {
                    CCLog.i("Init cosmic mobile apps");
                    // The launcher, offer wall and native-location downloads run with empty
                    // listeners; only their stored results are used later.
                    DownloadAdsTask downloadAdsTask = new DownloadAdsTask(context, AdLocations.launcher);
                    downloadAdsTask.setOnCrossClickListener(new OnCrossClickListener() {
                        @Override
                        public void onItemClick(LinkedAd linkedAd) {

                        }
                    });
                    downloadAdsTask.setOnCrossViewListener(new OnCrossViewListener() {
                        @Override
                        public void onItemView(LinkedAd linkedAd) {

                        }
                    });
                    downloadAdsTask.execute();

                    DownloadAdsTask downloadAdsTaskOferrwall = new DownloadAdsTask(context, AdLocations.offerwall);

                    downloadAdsTaskOferrwall.setOnCrossClickListener(new OnCrossClickListener() {
                        @Override
                        public void onItemClick(LinkedAd linkedAd) {

                        }
                    });
                    downloadAdsTaskOferrwall.setOnCrossViewListener(new OnCrossViewListener() {
                        @Override
                        public void onItemView(LinkedAd linkedAd) {

                        }
                    });
                    downloadAdsTaskOferrwall.execute();


                    DownloadAdsTask downloadAdsTaskNattiveAds = new DownloadAdsTask(context, AdLocations.native_ads);

                    downloadAdsTaskNattiveAds.setOnCrossClickListener(new OnCrossClickListener() {
                        @Override
                        public void onItemClick(LinkedAd linkedAd) {
                        }
                    });
                    downloadAdsTaskNattiveAds.setOnCrossViewListener(new OnCrossViewListener() {
                        @Override
                        public void onItemView(LinkedAd linkedAd) {
                        }
                    });
                    downloadAdsTaskNattiveAds.execute();

                    //Update latest apps from cache then from remote
                    initCosmicMobile(adsconfig, currentIndexes);

                }

                // The listener hears initComplete only when every step above returned without
                // throwing.
                if(initListener != null) {
                    CCLog.i("Notify init complete");
                    initListener.initComplete();
                }
                INITIALISED = true;
            } catch (Throwable any){
                //absorbed
                INITIALISED = true;
                // A throwable stops the remaining steps, yet INITIALISED is still set, so a later
                // call does not retry and the networks registered before the failure stay in the
                // lists and tables.
                CCLog.e("Failed to init some libs...", any);
                if(initListener != null) {
                    CCLog.i("Notify init failed");
                    initListener.initFailed(any.getMessage());
                }
            }
        }
    }

    /**
     * Makes sure each cross-promotion location has local ads, downloading where none are stored,
     * then appends a CosmicMobileInterstitial with weight 1 after the existing keys of both weight
     * tables. Every call adds one more such entry to nets and to both tables.
     */
    public static void initialiseCosmicMobileAds(final Context context, final AdsConfig adsconfig) {
        initCMForAdLocation(context, AdLocations.launcher);
        initCMForAdLocation(context, AdLocations.wallapaper_settings);
        initCMForAdLocation(context, AdLocations.offerwall);
        initCMForAdLocation(context, AdLocations.native_ads);

        //Update latest apps from cache then from remote
        CurrentIndexes currentIndexes = (new AdsWrapper()).new CurrentIndexes();
        // Appended after the keys that the first initialise gave out.
        currentIndexes.startIndex = ads.size();
        // Starting at the map sizes places the new keys after the old ones only while the old keys
        // run from 0 to size - 1 without gaps.
        currentIndexes.endIndex = adEnds.size();
        initCosmicMobile(adsconfig, currentIndexes);
    }

    /**
     * Downloads ads for a location only when nothing is stored locally for it; for the native
     * location it also rebuilds the banner list, which itself reads local ads or starts its own
     * download.
     */
    private static void initCMForAdLocation(final Context context, AdLocations adLocations){
        DownloadAdsTask downloadAdsTask = new DownloadAdsTask(context, adLocations);
        CCLog.i("CM ads in " + adLocations + ": " + downloadAdsTask.loadLocalAds().size());
        if(downloadAdsTask.loadLocalAds().size() == 0){
            CCLog.i("CM ads in " + adLocations + " executing loading task..");
            downloadAdsTask.setOnCrossClickListener(new OnCrossClickListener() {
                @Override
                public void onItemClick(LinkedAd linkedAd) {

                }
            });
            downloadAdsTask.setOnCrossViewListener(new OnCrossViewListener() {
                @Override
                public void onItemView(LinkedAd linkedAd) {

                }
            });
            downloadAdsTask.execute();
            if(adLocations.equals(AdLocations.native_ads)){
                initCosmicMobileBannerAds(context);
            }
        }
    }


    /**
     * Replaces the refreshed-native helper with one built from the given config;
     * renderNativeAdRefreshed does nothing until this has run.
     */
    public static void initNativeAdsOnList(AdsConfig adsConfig) {
        nativeAdsRefreshed = new NativeAdsRefreshed(adsConfig);
    }

    /**
     * Registers the cross-promotion interstitial with weight 1 in both tables at the counters'
     * current positions, then refreshes the banner list. A failure while creating the interstitial
     * is logged and the banner step still runs.
     */
    private static void initCosmicMobile(AdsConfig adsconfig, CurrentIndexes currentIndexes) {
        CCLog.i("Initializing CosmicMobileInterstitial");
        try {
            CosmicMobileInterstitial cosmicMobileInterstitial = new CosmicMobileInterstitial(CONTEXT);
            nets.add(cosmicMobileInterstitial);
            addProbability(1, currentIndexes, cosmicMobileInterstitial);
            addProbabilityEnd(1, currentIndexes, cosmicMobileInterstitial);
            CCLog.i("All nets: " + nets);
        }catch (Throwable any){
            CCLog.e("Failed to init CosmicMobileInterstitial", any);
        }
        initCosmicMobileBannerAds(CONTEXT);
    }

    /**
     * Fills cosmicMobileBanners from the locally stored native-location ads or, when none are
     * stored, from the download result when it arrives. Ad i of n is added n - i times, so ads A,
     * B, C give the list A, A, A, B, B, C. Both paths clear the list first, and a download with no
     * ads leaves the previous list unchanged.
     */
    private static void initCosmicMobileBannerAds(final Context context) {
        DownloadAdsTask downloadAdsTask = new DownloadAdsTask(context, AdLocations.native_ads, new AdsLoadedListener() {
            @Override
            public void onAdLoaded(List<LinkedAd> totalAds) {
                if(totalAds.size() > 0) {
                    cosmicMobileBanners.clear();
                    for (int i = 0; i < totalAds.size(); i++) {
                        for (int y = 0; y < totalAds.size() - i; y++) {
                            cosmicMobileBanners.add(totalAds.get(i));
                        }
                    }
                }
            }
        });

        List<LinkedAd> cross = downloadAdsTask.loadLocalAds();
        if(cross.size() == 0){
            downloadAdsTask.execute();
        }else{
            CCLog.i("Local CM banner ads size: " + cross.size());
            cosmicMobileBanners.clear();
            for (int i = 0; i < cross.size(); i++) {
                for (int y = 0; y < cross.size() - i; y++) {
                    cosmicMobileBanners.add(cross.get(i));
                }
            }
        }
        CCLog.i("CM banners ads size: " + cosmicMobileBanners.size());
    }

    /**
     * Sets up the Facebook interstitial when an interstitial ID and a positive weight are
     * configured; it joins the native list, nets and both weight tables. The Facebook test devices
     * are registered before the interstitial is created.
     */
    private static void initFB(AdsConfig adsconfig, CurrentIndexes currentIndexe) {
		if (adsconfig.fbInterstitialId != null && adsconfig.fbProbability > 0) {
			CCLog.i("Initializing Facebook: " + adsconfig.fbProbability);
            CCLog.i("Initializing Facebook interstitial ID: " + adsconfig.fbInterstitialId);
            CCLog.i("Initializing Facebook native ad ID: " + adsconfig.fbNativeId);
            CCLog.i("Initializing Facebook banner ID: " + adsconfig.fbBannerId);

            AdSettings.addTestDevices(TestDevices.TEST_DEVICES_FB);

            fbInterstitial = new FBInterstitial(CONTEXT, adsconfig.fbNativeId, adsconfig.fbInterstitialId);
            if (adsconfig.fbProbability > 0) {
                nativeAdses.add(fbInterstitial);
                nets.add(fbInterstitial);
                addProbability(adsconfig.fbProbability, currentIndexe, fbInterstitial);
                addProbabilityEnd(adsconfig.fbEndProbability, currentIndexe, fbInterstitial);
            }
        }
	}

    /**
     * Needs an app ID, a placement ID and a positive weight. The network joins nets, the rewarded
     * list and the normal weight table only in the success callback, so it cannot be drawn until
     * Vungle reports success, and it never enters the exit table.
     */
    private static void initVungle(final AdsConfig adsconfig, final CurrentIndexes currentIndexe) {
        if (adsconfig.vungleAppId != null && adsconfig.vungleAppPlacementId != null && adsconfig.vungleProbability > 0) {
            try {
                vunglePub = VunglePub.getInstance();

                CCLog.i("Initializing Vungle probability: " + adsconfig.vungleProbability);
                CCLog.i("Initializing Vungle placement id: " + adsconfig.vungleAppPlacementId);
                CCLog.i("Initializing Vungle app id: " + adsconfig.vungleAppId);

                // Only the configured placement is passed to init, and the same ID is handed to
                // the wrapper built on success.
                vunglePub.init(CONTEXT, adsconfig.vungleAppId, new String[]{adsconfig.vungleAppPlacementId}, new VungleInitListener() {
                            @Override
                            public void onSuccess() {
                                CCLog.i("Vungle init: success");
                                VungleInterstitial vungleInterstitial = new VungleInterstitial(vunglePub,
                                        adsconfig.vungleAppPlacementId
                                );

                                if (adsconfig.vungleProbability > 0) {
                                    nets.add(vungleInterstitial);
                                    adrewards.add(vungleInterstitial);
                                    addProbability(adsconfig.vungleProbability, currentIndexe, vungleInterstitial);
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                CCLog.e("Vungle init failed: " + throwable.getMessage());
                            }
                        }
                );
            } catch (Exception any) {
                CCLog.e("Failed to init the vungle...");
            }
        } else {
            CCLog.i("Cannot init Vungle: " + adsconfig.vungleProbability);
        }
    }

    /**
     * Requires only an app key. IdAsync fetches a user ID first; inside its callback IronSource
     * gets that ID, is initialised for offer wall, interstitial and rewarded units, and the
     * SuperSonicInterstitial becomes the listener for all three. It joins nets and the normal
     * table only with a positive weight, and it is added to neither the rewarded list nor the exit
     * table.
     */
    private static void initSupersonic(final AdsConfig adsconfig, final CurrentIndexes currentIndexe) {
        if (adsconfig.supersonicAppKey != null) {
            CCLog.i("Initializing SuperSonic: " + adsconfig.superSonicProbability);

            IronSource.setLogListener(new LogListener() {
                @Override
                public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String log, int i) {
                    CCLog.i("SuperSonic log: " + log);
                }
            });

            new IdAsync(new OnFinishCallback() {
                @Override
                public void onPostExecute(String userId) {
                    CCLog.i("SuperSonic user id: " + userId);
                    IronSource.setUserId(userId);

                    IronSource.init(CONTEXT, adsconfig.supersonicAppKey,IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

                    try {
                        SuperSonicInterstitial superSonicInterstitial = new SuperSonicInterstitial(CONTEXT, userId, adsconfig.supersonicAppKey);
                        IronSource.setInterstitialListener(superSonicInterstitial);
                        IronSource.setRewardedVideoListener(superSonicInterstitial);
                        IronSource.setOfferwallListener(superSonicInterstitial);

                        if (adsconfig.superSonicProbability > 0) {
                            nets.add(superSonicInterstitial);
                            addProbability(adsconfig.superSonicProbability, currentIndexe, superSonicInterstitial);
                        }
                    }catch (Exception any) {
                        CCLog.e("Failed to init SuperSonic", any);
                    }
                }
            }).execute(CONTEXT);
        }
    }

    /**
     * Configures AdColony with the app ID and main zone, and hands both the main and the rewarded
     * zone to the wrapper; the wrapper joins nets and both weight tables but not the rewarded
     * list.
     */
    private static void initAdcolony(final AdsConfig adsconfig, final CurrentIndexes currentIndexe) {
        if (adsconfig.adColonyAppId != null
                && adsconfig.adColonyZoneId != null && adsconfig.adColonyProbability > 0) {
            CCLog.i("Initializing Adcolony: " + adsconfig.adColonyProbability);

            AdColony.configure(CONTEXT, adsconfig.adColonyAppId, adsconfig.adColonyZoneId);
            AdColonyInterstitial adcolonyNet = new AdColonyInterstitial(adsconfig.adColonyZoneId, adsconfig.adColonyAdrewardsZoneId);
            if (adsconfig.adColonyProbability > 0) {
                nets.add(adcolonyNet);
                addProbability(adsconfig.adColonyProbability, currentIndexe, adcolonyNet);
                addProbabilityEnd(adsconfig.adColonyEndProbability, currentIndexe,
                        adcolonyNet);
            }

        }

	}

    /**
     * Runs only on devices whose TelephonyManager reports a phone type other than NONE; AppNext
     * then joins nets, the native list and the normal weight table, but not the exit table.
     */
    private static void initAppnext(final AdsConfig adsconfig, final CurrentIndexes currentIndexe) {
        if (adsconfig.appNextPlacementId != null && adsconfig.appNextProbability > 0 && isPhone(CONTEXT)) {
            CCLog.i("Initializing AppNextInterstitial: " + adsconfig.appNextProbability);
            AppNextInterstitial appNextNet = new AppNextInterstitial(CONTEXT, adsconfig.appNextPlacementId);
            if (adsconfig.appNextProbability > 0) {
                nets.add(appNextNet);
                nativeAdses.add(appNextNet);
                addProbability(adsconfig.appNextProbability, currentIndexe, appNextNet);
            }
        } else {
            CCLog.w("Cannot init AppNextInterstitial. Is phone: " + isPhone(CONTEXT));
        }
    }

    /**
     * Depends only on a positive weight; it starts the AppLovin SDK and adds the wrapper to nets,
     * the rewarded list and both weight tables.
     */
    private static void initApplovin(final AdsConfig adsconfig, final CurrentIndexes currentIndexe) {
        if (adsconfig.applovinProbability > 0) {
            CCLog.i("Initializing Applovin: " + adsconfig.applovinProbability);
            AppLovinSdk.initializeSdk(CONTEXT);
            applovinInterstitial = new ApplovinInterstitial(CONTEXT);

            if (adsconfig.applovinProbability > 0) {
                nets.add(applovinInterstitial);
                adrewards.add(applovinInterstitial);
                addProbability(adsconfig.applovinProbability, currentIndexe, applovinInterstitial);
                addProbabilityEnd(adsconfig.applovinEndProbability, currentIndexe, applovinInterstitial);
            }
        } else {
            CCLog.w("Cannot init Applovin. Is phone: " + isPhone(CONTEXT));
        }
    }

    /**
     * True when the device reports any phone radio type; devices without telephony report
     * PHONE_TYPE_NONE and get false.
     */
    private static boolean isPhone(Activity context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Needs an app ID, a signature and a positive weight; starts Chartboost with logging at ALL,
	 * forwards onCreate for the stored context, and adds the wrapper to nets, the rewarded list
	 * and the normal table.
	 */
	private static void initChartBoost(AdsConfig adsconfig, CurrentIndexes currentIndexe) {
		if (adsconfig.chartboostAppId != null
				&& adsconfig.chartboostAppSignature != null && adsconfig.chartboostProbability > 0) {
			CCLog.i("Initializing ChartBoost: " + adsconfig.chartboostProbability);
            CCLog.i("ChartBoost app id: " + adsconfig.chartboostAppId);
            CCLog.i("ChartBoost app signature: " + adsconfig.chartboostAppSignature);
            CCLog.i("ChartBoost probability: " + adsconfig.chartboostProbability);

			Chartboost.startWithAppId(CONTEXT, adsconfig.chartboostAppId, adsconfig.chartboostAppSignature);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.onCreate(CONTEXT);
            ChartBoostInterstitial chartBoostNet = new ChartBoostInterstitial();
            if (adsconfig.chartboostProbability > 0) {
                nets.add(chartBoostNet);
                adrewards.add(chartBoostNet);
                addProbability(adsconfig.chartboostProbability, currentIndexe, chartBoostNet);
            }
			CCLog.i("Initializing ChartBoost finished.");
		}
	}

    /**
     * Needs an interstitial unit and a positive weight. One interstitial and the shared
     * rewarded-video instance are created here and wrapped with the native and rewarded unit IDs;
     * the wrapper joins the native list, nets and the normal table, but not the exit table or the
     * rewarded list.
     */
    private static void initAdmob(final AdsConfig adsconfig, CurrentIndexes currentIndexe) {
        if (adsconfig.admobInterstitialAdUnit != null && adsconfig.adMobProbability > 0) {
            CCLog.i("Initializing AdmobInterstitial: " + adsconfig.adMobProbability);
            CCLog.i("Initializing AdmobInterstitial ad unit: " + adsconfig.admobInterstitialAdUnit);
            MobileAds.initialize(CONTEXT, adsconfig.admobInterstitialAdUnit);
            admobInterstitial = new InterstitialAd(CONTEXT);
            admobInterstitial.setAdUnitId(adsconfig.admobInterstitialAdUnit);

            admobAdReward = MobileAds.getRewardedVideoAdInstance(CONTEXT);

            AdMobInterstitial admobNet = new AdMobInterstitial(admobInterstitial, admobAdReward, CONTEXT, adsconfig.admobNativeAdUnit, adsconfig.admobAdrewardAdUnit);
            if (adsconfig.adMobProbability > 0) {
                nativeAdses.add(admobNet);
                nets.add(admobNet);
                addProbability(adsconfig.adMobProbability, currentIndexe, admobNet);
            }
        }
	}

    /**
     * Gives the network the keys from startIndex up to startIndex + probability - 1 and moves
     * startIndex past them: from 5 with weight 3 it fills keys 5, 6 and 7 and leaves startIndex at
     * 8. A weight of 0 adds no key.
     */
    private static void addProbability(int probability, CurrentIndexes currentIndexe, ShowInterstital showInterstital) {
        CCLog.i("Adding probability Start: "+ currentIndexe.startIndex+ " - " + (currentIndexe.startIndex + probability));
        final int end = currentIndexe.startIndex + probability;
		for (int i = currentIndexe.startIndex; i < end; i++) {
			ads.put(i, showInterstital);
		}
		currentIndexe.startIndex = end;
    }

    /**
     * Same scheme for the exit table; callers pass the configured exit weight directly, so an exit
     * weight of 0 keeps a network out of the exit draw.
     */
    private static void addProbabilityEnd(int probability, CurrentIndexes currentIndexe, ShowInterstitalEnd showInterstitalEnd) {
        CCLog.i("Adding probability END: "+ currentIndexe.endIndex+ " - " + (currentIndexe.endIndex + probability));
        final int end = currentIndexe.endIndex + probability;
        for (int i = currentIndexe.endIndex; i < end; i++) {
            adEnds.put(i, showInterstitalEnd);
        }
        currentIndexe.endIndex = end;
    }


	/**
	 * Inner class to hold information during the setup of the arrays.
	 */
	class CurrentIndexes {
        /**
         * Next free key in ads.
         */
        public Integer startIndex = 0;
		/**
		 * Next free key in adEnds.
		 */
		public Integer endIndex = 0;
	}

    /**
     * Sets the debug log level.
     *
     * @param mode - VERBOSE or RELEASE
     */
    public static void setDebugLogLevel(int mode) {
        if (mode == VERBOSE || mode == RELEASE) {
            LOGGING = mode;
        } else {
            CCLog.w("Warning: You should pass in TellaToAds.VERBOSE or TellaToAds.RELEASE into TellaToAds.setDebugLogLevel()");
        }
    }

	/**
	 * Finds the first network whose class equals clazz exactly, so a subclass does not match, and
	 * returns that network's own availability; returns false before initialisation or when no
	 * class matches.
	 */
	public static boolean checkAvailableInterstitial(Class<?> clazz) {
        if (isInitilized()) {
			for (ShowInterstital si : nets) {
				if (si.getClass() == clazz) {
					CCLog.i("found net: " + si);
					return si.isAvailable();
				}
			}
		}

		return false;
	}


    /**
     * True when any rewarded network has an ad ready, but forced to false while ads are off, even
     * when a network is ready.
     */
    public static boolean checkAvailableAdRewarded() {
        boolean result = false;
        if (isInitilized()) {
            CCLog.i("checkAvailableAdRewarded networks count: " + adrewards.size());
			for (ShowAdReward showAdReward : adrewards) {
                CCLog.i("checkAvailableAdRewarded: " + showAdReward.isAvailableAdrewards());
                if(showAdReward.isAvailableAdrewards()){
                    result = true;
                    break;
                }
			}
		}
        if (NO_ADS){
            result = false;
        }
        return result;
    }

    /**
     * Same search as checkAvailableAdRewarded but ignores the premium switch, so rewarded ads can
     * still be offered while ads are off.
     */
    public static boolean checkAvailableAdRewardedPremium() {
        boolean result = false;
        if (isInitilized()) {
            CCLog.i("checkAvailableAdRewardedPremium networks count: " + adrewards.size());
            for (ShowAdReward showAdReward : adrewards) {
                CCLog.i("checkAvailableAdRewardedPremium: " + showAdReward.isAvailableAdrewards());
                if(showAdReward.isAvailableAdrewards()){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Shows the first network whose class is exactly clazz and returns true without checking its
     * availability first. Before initialisation or while ads are off it runs the action and
     * returns false; when initialised with no matching class it returns false without running the
     * action, leaving that to the caller.
     */
    public static boolean loadInterstitialWithAction(Activity activity, ActionAdListener actionAdListener, Class<?> clazz) {
		if (isInitilized() && !NO_ADS) {
			for (ShowInterstital si : nets) {
				if (si.getClass() == clazz) {
					CCLog.i("Found net: " + si);
					si.showWithAction(activity, actionAdListener);
					return true;
				}
			}
		} else {
            CCLog.i("Not initialized");
            actionAdListener.startAction();
		}

		return false;
	}

    /**
     * Shows the first rewarded network, in registration order, that has an ad ready and, when
     * classes were given, whose class is among them; with no classes any ready network qualifies.
     * If none is shown, or before initialisation or while ads are off, startActionFailed is called
     * instead.
     */
    public static void loadAdrewardWithAction(Activity activity, ActionAdRewardListener actionAdRewardListener, Class<?>... clazz) {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> object: clazz) {
            classes.add(object);
        }
		if (isInitilized() && !NO_ADS) {
            boolean showed = false;
            for (ShowAdReward showAdReward : adrewards) {
                // && binds tighter than ||, so this reads: ready and (no classes given or this
                // class listed).
                if (showAdReward.isAvailableAdrewards() && classes.size() == 0 || (showAdReward.isAvailableAdrewards() && classes.contains(showAdReward.getClass()))) {
					showAdReward.showAdRewardWithAction(activity, actionAdRewardListener);
                    showed = true;
					break;
				}
			}
            if (!showed) {
                actionAdRewardListener.startActionFailed();
            }
        } else {
            CCLog.i("Not initialized");
            actionAdRewardListener.startActionFailed();
		}
	}

    /**
     * Same selection as loadAdrewardWithAction, but it still shows an ad while the premium switch
     * is on.
     */
    public static void loadAdrewardWithActionPremium(Activity activity, ActionAdRewardListener actionAdRewardListener, Class<?>... clazz) {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> object: clazz) {
            classes.add(object);
        }
        if (isInitilized()) {
            boolean showed = false;
            for (ShowAdReward showAdReward : adrewards) {
                if (showAdReward.isAvailableAdrewards() && classes.size() == 0 || (showAdReward.isAvailableAdrewards() && classes.contains(showAdReward.getClass()))) {
                    showAdReward.showAdRewardWithAction(activity, actionAdRewardListener);
                    showed = true;
                    break;
                }
            }
            if (!showed) {
                actionAdRewardListener.startActionFailed();
            }
        } else {
            CCLog.i("Not initialized");
            actionAdRewardListener.startActionFailed();
        }
    }

	/**
	 * Draws a network by weight and shows it with the action. The method itself calls startAction
	 * on every path where no show call returned true: ads off, not initialised, offline, empty
	 * table, nothing found, a failed check or a show that returned false.
	 */
	public static void loadInterstitialWithAction(final Activity activity, ActionAdListener actionAdListener) {
        if (!NO_ADS && isInitilized() && isNetAvailable(activity) && ads.size() > 0) {
			// Let's make sure the action is performed
			CCLog.i("Action interstital size: " + ads.size());
            // The key lies between 0 and size - 1; with AdMob on keys 0 to 2 and Facebook on 3 and
            // 4, nextInt(5) returning 4 picks Facebook, so each network is drawn with chance
            // weight divided by total weight.
            final int randomAdId = random.nextInt(ads.size());
            CCLog.i("cc-random: " + randomAdId);
            ShowInterstital si = ads.get(randomAdId);

            // A drawn key with no entry falls back to the first registered network.
            if(si == null && nets.size() > 0){
                si = nets.get(0);
            }

			boolean result = false;

            CCLog.i("cc-random: " + (si != null ? si.getClass().getName(): null));

			if (si != null) {
                // When the drawn network has nothing ready, the others are tried in registration
                // order and the first ready one is shown; an exception from any check runs the
                // action and ends the call.
                if (!si.isAvailable()) {
                    for (ShowInterstital n : nets) {
                        if (n != si) {
                            try {
                                if (n.isAvailable()) {
                                    result = n.showWithAction(activity, actionAdListener);
                                    break;
                                }
                            } catch (Exception any) {
                                CCLog.i("Failed to check interstital.");
                                actionAdListener.startAction();
                                return;
                            }
                        }
                    }
                } else {
					result = si.showWithAction(activity, actionAdListener);
				}
				// Make sure we still perform the action if we couldn't find an
				// interstitial to show
				if (!result){
                    CCLog.i("No interstitial found. Start the action.");
                    actionAdListener.startAction();
                }
			} else {
                CCLog.i("No interstitial found! Starting acttion.");

                actionAdListener.startAction();
			}
		} else {
            CCLog.i("Not initialized");
            actionAdListener.startAction();
		}
	}

    /**
     * Counts as online only when Wi-Fi or mobile data reports connected; other transports count as
     * offline, and any exception while asking gives false.
     */
    public static Boolean isNetAvailable(Context con) {
        try {
            final android.net.ConnectivityManager connectivityManager = ((android.net.ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo wifiInfo = connectivityManager
                    .getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
            final NetworkInfo mobileNetInfo = connectivityManager
                    .getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
            if ((wifiInfo != null && wifiInfo.isConnected())
                    || (mobileNetInfo != null && mobileNetInfo
                    .isConnected())) {
                CCLog.e("Net status: true");
                return true;
            }
            CCLog.e("Net status: false");
        } catch (Exception any) {
            CCLog.e("Error checking connection", any);
            return false;
        }
        return false;
    }

    /**
     * Exit counterpart of loadInterstitialWithAction: draws from adEnds by weight, falls back to
     * another ready exit network, and calls clickInterface.onClick on every path where no showEnd
     * returned true. The fallback walks the adEnds values, where a network appears once per key it
     * owns.
     */
    public static void loadInterstitialExit(Activity activity, EndAdListener clickInterface) {
        if (!NO_ADS && isInitilized() && isNetAvailable(activity) && adEnds.size() > 0) {
            CCLog.i("Action interstitialEnd size: " + adEnds.size());
            final int randomAdId = random.nextInt(adEnds.size());
            CCLog.i("cc-random: " + randomAdId);
            ShowInterstitalEnd si = adEnds.get(randomAdId);

            boolean result = false;
            CCLog.i("cc-random: " + (si != null ? si.getClass().getName(): null));
            if (si != null) {
                if (!si.isAvailable()) {
                    for (ShowInterstitalEnd n : adEnds.values()) {
                        if (n != si) {
                            try {
                                if (n.isAvailable()) {
                                    result = n.showEnd(activity, clickInterface);
                                    break;
                                }
                            } catch (Exception any) {
                                CCLog.i("Failed to check interstitialEnd.");
								clickInterface.onClick();
								return;
                            }
                        }
                    }
                } else {
                    result = si.showEnd(activity, clickInterface);
                }
                // Make sure we still perform the action if we couldn't find an
                // interstitial to show
                if (!result){
                    CCLog.i("No interstitialEnd found. Start the click.");
					clickInterface.onClick();
                }
            } else {
                CCLog.i("No interstitialEnd found! Starting onclick.");
				clickInterface.onClick();
            }
        } else {
            CCLog.i("Not initialized, onClick");
			clickInterface.onClick();
        }
    }

    /**
     * Switches ads off or on for later calls; banners and ads already on screen are left as they
     * are.
     */
    public static void setPremium(boolean value){
        NO_ADS = value;
    }

    /**
     * Forwards resume to each network that was set up and to this activity's AdMob banner.
     * Chartboost is resumed only when its config was complete, while IronSource is resumed on
     * every call.
     */
    public static void onResume(Activity activity) {
        int iden = System.identityHashCode(activity);
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onResume(activity);
            } catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
        if (admobAdReward != null) {
            admobAdReward.resume(activity);
        }
        IronSource.onResume(activity);
        if (adViewMap.get(iden) != null) {
            try {
                adViewMap.get(iden).resume();
            } catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
        if (applovinInterstitial != null) {
            applovinInterstitial.onResume(activity);
        }
        if (vunglePub != null) {
            vunglePub.onResume();
        }
        if (fbInterstitial != null) {
            fbInterstitial.onResume(activity);
        }
    }

    /**
     * Drops pending delayed interstitial requests first, then pauses the networks and this
     * activity's AdMob banner.
     */
    public static void onPause(Activity activity) {
        if (interstitialDialogHandler != null) {
            interstitialDialogHandler.removeCallbacksAndMessages(null);
        }
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onPause(activity);
            } catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
        int identity = System.identityHashCode(activity);
        IronSource.onPause(activity);
        if (admobAdReward != null) {
            admobAdReward.pause(activity);
        }
        if (adViewMap.get(identity) != null) {
            try {
                adViewMap.get(identity).pause();
            } catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
        if (vunglePub != null) {
            vunglePub.onPause();
        }
    }


    /**
     * Destroys and forgets this activity's Facebook and AdMob banners, so a recreated activity
     * gets fresh views; it also destroys the Facebook interstitial and the rewarded AdMob
     * instance, which are static and shared by all activities.
     */
    public static void onDestroy(Activity activity) {
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onDestroy(activity);
            }catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
        int identity = System.identityHashCode(activity);
        if (fbInterstitial != null) {
            fbInterstitial.onDestroy();
        }
        if (adViewFbMap.get(identity) != null) {
            CCLog.i("Facebook banner adview destroyed; " + identity);
            adViewFbMap.get(identity).destroy();
            adViewFbMap.remove(identity);
        }
        if (admobAdReward != null) {
            admobAdReward.destroy(activity);
        }
        if (adViewMap.get(identity) != null) {
            try {
                adViewMap.get(identity).destroy();
                adViewMap.remove(identity);
            } catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
        if (vunglePub != null) {
            vunglePub.clearEventListeners();
        }
    }

	/**
	 * Besides forwarding onStart, asks Chartboost to cache an interstitial for the "Home Screen"
	 * location, guarded by the same complete-config check as the other lifecycle methods.
	 */
	public static void onStart(Activity activity) {
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onStart(activity);
                Chartboost.cacheInterstitial("Home Screen");
            } catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
    }


	public static void onStop(Activity activity) {
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onStop(activity);
            } catch (Exception any) {
                CCLog.e(any.getMessage(), any);
            }
        }
    }



    public static boolean isInitilized() {
        return INITIALISED;
    }

    /**
     * Null until the first initialise has stored a config.
     */
    public static AdsConfig getCurrentConfig() {
        return ADSCONFIG;
    }

    /**
     * Prepares the first registered offer wall against cmlogo and returns it; with no offer walls
     * it hides cmlogo and returns null. A null cmlogo returns null without touching the list.
     */
    public static OfferWall prepareOfferWall(Activity context, View cmlogo) {
        if(cmlogo != null) {
            CCLog.i("Preparing offerwall...");
            if (!offerwalls.isEmpty()) {
                OfferWall offerWall = offerwalls.get(0);
                offerWall.prepareOfferWall(context, cmlogo);
                return offerWall;
            } else {
                CCLog.i("No offerwalls available...");
                cmlogo.setVisibility(View.GONE);
            }
        }
        return null;
    }


    /**
     * Picks a native ad from the networks at random, or a cached cross-promotion ad when no
     * network has one, and shows it in mainLayout; the network listener only logs, while the
     * cross-promotion listener opens and reports the link on click.
     */
    static class NativeAsync extends AsyncTask<Void, Void, Void> {
        final Activity activity;
        final ViewGroup mainLayout;

        public NativeAsync(Activity activity, ViewGroup mainLayout) {
            this.activity = activity;
            this.mainLayout = mainLayout;
        }

        @Override
        protected void onPreExecute() {
            CCLog.i("On pre Exceute......");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<NativeAdContainer> nativeAds = AdsWrapper.loadNativeAds();
            if (nativeAds.size() > 0) {
                // With one ad the random draw is skipped; otherwise each collected ad is equally
                // likely.
                NativeAdContainer nativeAd = nativeAds.size() == 1 ? nativeAds.get(0) : nativeAds.get(new Random().nextInt(nativeAds.size()));
                NativeAdsListener nativeAdsListener = new NativeAdsListener() {
                    @Override
                    public void onShowAd() {
                        CCLog.i("onShowAd Native AD");
                    }

                    @Override
                    public void onCloseAd() {
                        CCLog.i("onClickAd Close AD");
                    }

                    @Override
                    public void onClickAd() {
                        CCLog.i("onClickAd Native AD");
                    }
                };
                com.tellato.android.ads.nativeads.NativeAds.showNativeAd(activity, nativeAd, mainLayout, nativeAdsListener);
            } else {
                DownloadAdsTask downloadAdsTask = new DownloadAdsTask(activity, AdLocations.native_ads);
                final List<LinkedAd> cross = downloadAdsTask.loadLocalAds();
                CCLog.i("nativeAdCM Cross AD: " + cross.size());
                if (cross.size() > 0) {
                    // Same one-or-random choice over the locally cached cross-promotion ads;
                    // nothing is shown when the cache is empty.
                    final LinkedAd linkedAd = cross.size() == 1 ? cross.get(0) : cross.get(new Random().nextInt(cross.size()));
                    NativeAdsListener nativeAdsListener = new NativeAdsListener() {
                        @Override
                        public void onShowAd() {

                        }

                        @Override
                        public void onCloseAd() {

                        }

                        @Override
                        public void onClickAd() {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedAd.getLink()));
                            activity.startActivity(browserIntent);
                            ClickAdsTask clickAdsTask = new ClickAdsTask(activity, linkedAd);
                            clickAdsTask.execute();
                        }
                    };
                    com.tellato.android.ads.nativeads.NativeAds.showNativeAd(activity, mainLayout, nativeAdsListener);
                }
            }
            return null;
        }
    }

    /**
     * Collects the current native ads of every native-capable network into a new list; before
     * initialisation it returns an immutable empty list, so callers must not add to the result.
     */
    public static List<NativeAdContainer> loadNativeAds() {
        List<NativeAdContainer> ns;
        if (isInitilized()) {
            ns = new ArrayList<>();
            for (NativeAds nativeAdsNet : nativeAdses) {
                ns.addAll(nativeAdsNet.getNativeAds());
            }
            CCLog.i("nativeAdCM loadNativeAds: " + ns.size());
        } else {
            ns = Collections.emptyList();
        }
        return ns;
    }

    /**
     * Null before initialisation, which sends the banner methods straight to the cross-promotion
     * banner.
     */
    public static String getAdmobBannerUnitId() {
        if(isInitilized()){
            return ADSCONFIG.admobBannerAdUnit;
        }
        return null;
    }

    /**
     * Same rule as getAdmobBannerUnitId: null until initialised, then whatever Facebook banner
     * unit the stored config holds.
     */
    public static String getFBBannerUnitId(){
        if(isInitilized()){
            return ADSCONFIG.fbBannerId;
        }
        return null;
    }

    /**
     * Scales by densityDpi / 160, so at 480 dpi 50 dp gives 150 px; unlike the banner sizing
     * above, the result is not rounded.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 150 px gives 50 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * With ads off the activity just finishes. Otherwise a full-width dialog shows confirm and
     * cancel buttons above native ads rendered at HEIGHT_120; any exception while building it
     * finishes the activity instead.
     */
    public static void showExitDialog(final Activity activity){
        if (NO_ADS) {
            activity.finish();
        } else {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_on_exit_main);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(wmlp);

                final Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The confirm button starts a rotation, then dismisses the dialog and
                        // finishes the activity without waiting for the animation to end.
                        Animation myRotation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.rotator);
                        dialogButton.startAnimation(myRotation);

                        myRotation.setAnimationListener(new Animation.AnimationListener(){
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            public void onAnimationEnd(Animation animation)
                            {
                                dialog.dismiss();
                            }

                            public void onAnimationRepeat(Animation animation)
                            {
                            }
                        });

                        try {
                            dialog.dismiss();
                        } catch (Exception any) {
                            CCLog.i("Can't close exit dialog: " + any);
                        }
                        activity.finish();
                    }

                });

                final Button dialogButtonNO = (Button) dialog.findViewById(R.id.dialogButtonNO);
                dialogButtonNO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The cancel button waits for the rotation to end before dismissing, and
                        // leaves the activity open.
                        Animation myRotation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.rotator);
                        dialogButtonNO.startAnimation(myRotation);

                        myRotation.setAnimationListener(new Animation.AnimationListener(){
                            public void onAnimationStart(Animation animation) {}
                            public void onAnimationEnd(Animation animation) {
                                dialog.dismiss();
                            }
                            public void onAnimationRepeat(Animation animation) {}
                        });
                    }

                });

                LinearLayout templateContainer = (LinearLayout) dialog.findViewById(R.id.template_container);
                // Native ads go into the dialog's template container; renderNativeAds posts the
                // rendering to the UI thread, so it may complete after show.
                renderNativeAds(activity, templateContainer, NativeHeight.HEIGHT_120);
                dialog.show();
            } catch (Exception any) {
                CCLog.e("Failed to show dialog.");
                activity.finish();
            }
        }
    }

    /**
     * Renders only into an empty container, so repeated calls do not stack ads; it needs
     * initNativeAdsOnList to have run and ads to be on.
     */
    public static void renderNativeAdRefreshed(final Activity activity, final LinearLayout templateContainer){
        if(!NO_ADS &&  nativeAdsRefreshed != null && templateContainer.getChildCount() == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeAdsRefreshed.render(activity, null, templateContainer, null);
                }
            });
        }
    }
}
