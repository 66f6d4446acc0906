/*
 * Fills LinearLayout containers with a native ad by trying sources in a fixed order: Facebook,
 * then AdMob native express, then AppNext, then locally stored cross-promotion ads. Each stage
 * starts the next one from its failure callback. An external render call with no listener starts
 * this chain; with no result view it also hides the container and queues a NativeAdListener for it
 * in the synchronized list. A successful network stage hands its view to fireNativeListener, which
 * calls render for the first queued container, and render shows the view and dequeues that entry.
 * The cross-promo stage renders directly and dequeues its own container.
 */
package com.tellato.android.ads.nativeads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.tellato.android.ads.AdsConfig;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.CrossPromoClickListener;
import com.tellato.android.ads.TestDevices;
import com.tellato.android.ads.crosspromo.CrossPromoInterstitial;
import com.tellato.android.ads.domain.CrossPromoAd;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.ClickAdsTask;
import com.tellato.android.crosspromo.DownloadAdsTask;
import com.tellato.android.crosspromo.domain.LinkedAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class NativeAdsRefreshed {

    /**
     * Supplies the Facebook, AdMob and AppNext ids used by the load stages.
     */
    private AdsConfig adsConfig;

    /**
     * Containers waiting for an ad, oldest first. The synchronized wrapper covers single calls,
     * and the iteration in loadCrossPromo also takes the list's lock.
     */
    List<NativeAdListener> list = Collections.synchronizedList(new ArrayList<NativeAdListener>());

    public NativeAdsRefreshed(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    /**
     * Serves two callers. External code passes a null listener to request an ad, and
     * fireNativeListener passes a queued listener with the loaded view. A null listener always
     * starts a Facebook load, whatever result is. A non-null result replaces everything in the
     * container and makes it visible; a null result hides the container and appends a new queue
     * entry.
     */
    public void render(Activity activity, NativeAdListener nativeAdListener, LinearLayout templateContainer, View result) {
        // Full width and natural height, centered horizontally, for whichever ad view is placed.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        if(nativeAdListener == null) {
            loadFBNative(activity, templateContainer);
        }

        if(result != null) {
            templateContainer.removeAllViews();

            templateContainer.addView(result, layoutParams);
            templateContainer.setVisibility(View.VISIBLE);
            if(nativeAdListener != null) {
                // Only the entry that was served leaves the queue, and other waiting containers
                // keep their place.
                list.remove(nativeAdListener);
            }
        } else {
            templateContainer.setVisibility(View.GONE);
            // Each request without a result queues a new entry, so two requests for the same
            // container queue it twice.
            list.add(new NativeAdListener(templateContainer));
        }
    }


    /**
     * First stage. An error moves on to AdMob; a successful load renders Facebook's HEIGHT_300
     * template view and hands it on.
     */
    private void loadFBNative(final Activity activity, final LinearLayout templateContainer) {
        CCLog.i("Trying to load FBNative..");
        final NativeAd fBNativeAd = new NativeAd(activity, adsConfig.fbNativeId);
        fBNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                CCLog.i("FBNative native onError: " + adError.getErrorMessage());
                loadAdMobNative(activity, templateContainer);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                CCLog.i("FBNative native onAdLoaded");
                fireNativeListener(NativeAdView.render(activity, fBNativeAd, NativeAdView.Type.HEIGHT_300), activity);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                CCLog.i("FBNative native onAdClicked");
            }
        });
        fBNativeAd.loadAd();
    }

    /**
     * Second stage. This is a 320 by 150 native express view whose request adds every listed test
     * device. A failure logs the error code and moves on to AppNext; a successful load hands the
     * view itself on.
     */
    private void loadAdMobNative(final Activity activity, final LinearLayout templateContainer) {
        final NativeExpressAdView nativeExpressAdView = new NativeExpressAdView(activity);
        nativeExpressAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeExpressAdView.setAdUnitId(adsConfig.admobNativeAdUnit);
        nativeExpressAdView.setAdSize(new AdSize(320, 150));
        CCLog.i("Trying to load Admob native express..");
        nativeExpressAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CCLog.i("Admob native express closed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                CCLog.i("Failed to load native express ad: " + i);
                loadAppNextNative(activity, templateContainer);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                CCLog.i("Admob native express left app");
            }

            @Override
            public void onAdLoaded() {
                CCLog.i("Admob native express loaded 320x150");
                fireNativeListener(nativeExpressAdView, activity);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                CCLog.i("Admob native express opened");
            }


        });

        AdRequest.Builder builder = new AdRequest.Builder();

        for (String testDevice : TestDevices.TEST_DEVICES) {
            builder.addTestDevice(testDevice);
        }

        AdRequest adRequest = builder.build();

        nativeExpressAdView.loadAd(adRequest);
    }

    /**
     * Third stage. An error, a null list or an empty list each move on to cross-promo. Otherwise
     * one loaded ad is shown as a wide image whose taps are reported back to AppNext.
     */
    private void loadAppNextNative(final Activity activity, final LinearLayout templateContainer) {
        CCLog.i("Trying to load AppNextNative..");
        final ArrayList<AppnextAd> nativeAds = new ArrayList<>();
        final AppnextAPI appnextAPI = new AppnextAPI(activity, adsConfig.appNextPlacementId);
        appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String error) {
                CCLog.i("Failed to load appnext native: " + error);
                loadCrossPromo(activity, templateContainer);
            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                // A null or empty list falls through to cross-promo, as an error does.
                if (ads != null && ads.size() > 0) {
                    nativeAds.addAll(ads);
                    CCLog.i("AppNext natives loaded: " + ads.size());

                    // One ad is picked uniformly; with 4 ads loaded, nextInt(4) yields 0 to 3. The
                    // list is created fresh on each call, so ads from earlier loads never mix in.
                    int random = new Random().nextInt(nativeAds.size());
                    final AppnextAd appnextAd = nativeAds.get(random);
                    for (AppnextAd loadedAd : nativeAds) {
                        CCLog.i("AppNext natives loaded: " + loadedAd.getImageURLWide());
                    }
                    ImageView ad = new ImageView(activity);
                    ad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Picasso loads the wide image asynchronously, so the view may be handed on
                    // before its image appears.
                    Picasso.with(activity).load(appnextAd.getImageURLWide()).into(ad);
                    CCLog.i("AppNext native picked: " + appnextAd.getImageURLWide());
                    ad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appnextAPI.adClicked(appnextAd);
                            CCLog.i("AppNextClick: " + appnextAd.getAdTitle());

                        }
                    });
                    fireNativeListener(ad, activity);
                    // The impression is reported after the view has been handed to render.
                    appnextAPI.adImpression(appnextAd);
                } else {
                    loadCrossPromo(activity, templateContainer);
                }
            }
        });

        appnextAPI.loadAds(new AppnextAdRequest());
    }

    /**
     * Last stage: renders local ads straight into templateContainer, bypassing fireNativeListener,
     * so the queued NativeAdListener for it is removed here.
     */
    private void loadCrossPromo(final Activity activity, final LinearLayout templateContainer) {
        // Ads are read from local storage and copied into CrossPromoAd objects by title, link and
        // image resource. The list is passed to render even when it is empty.
        DownloadAdsTask downloadAdsTask = new DownloadAdsTask(activity, AdLocations.native_ads);
        final List<LinkedAd> cross = downloadAdsTask.loadLocalAds();
        List<CrossPromoAd> crossPromoAds = new ArrayList<>(cross.size());
        for (LinkedAd linkedAd : cross) {
            crossPromoAds.add(new CrossPromoAd(linkedAd.getTitle(), linkedAd.getLink(),
                    linkedAd.getImgResource()));
        }
        CrossPromoClickListener crossPromoClickListener = new CrossPromoClickListener() {
            @Override
            public void onClick(CrossPromoAd crossPromoAd) {
                // Select appropriate ad.
                for (LinkedAd linkedAd : cross) {
                    // A click is matched back to its LinkedAd by image resource, so the first ad
                    // sharing that resource receives the click task.
                    if (linkedAd.getImgResource().equals(crossPromoAd.getImgResource())) {
                        ClickAdsTask clickAdsTask = new ClickAdsTask(activity, linkedAd);
                        clickAdsTask.execute();
                        break;
                    }
                }
            }
        };
        CrossPromoInterstitial.render(activity, templateContainer, crossPromoAds, crossPromoClickListener);
        synchronized (list) {
            for (Iterator<NativeAdListener> iterator = list.iterator(); iterator.hasNext(); ) {
                // The match is by reference identity and removes only the first entry for this
                // container, so a container queued twice keeps one entry.
                if (iterator.next().getRelativeLayout() == templateContainer) {
                    iterator.remove();
                    break;
                }
            }
        }
    }


    /**
     * Serves only the first queued container, because the loop breaks after one pass; an empty
     * queue drops the loaded view. The container served is the oldest one waiting, which need not
     * be the one whose request started this load.
     */
    private void fireNativeListener(View result, Activity activity) {
        for (Iterator<NativeAdListener> iterator = list.iterator(); iterator.hasNext(); ) {
            NativeAdListener nativeAdListener = iterator.next();
            render(activity, nativeAdListener, nativeAdListener.getRelativeLayout(), result);
            break;
        }
    }

    /**
     * Queue entry that only remembers the container to fill. Both render and loadCrossPromo find
     * entries by this container.
     */
    public class NativeAdListener {
        LinearLayout linearLayout;

        public NativeAdListener(LinearLayout linearLayout) {
            this.linearLayout = linearLayout;
        }

        public LinearLayout getRelativeLayout() {
            return linearLayout;
        }
    }
}
