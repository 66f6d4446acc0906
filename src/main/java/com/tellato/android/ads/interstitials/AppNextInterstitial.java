/*
 * Adapts AppNext to the app's interstitial, end-screen, reward and native-ad interfaces using two
 * SDK objects built in the constructor: an Interstitial whose load result arrives through
 * adLoaded, and an AppnextAPI that fills a list of native ads. The available flag links loading
 * and showing: adLoaded sets it, and each show method clears it before showing. show reloads right
 * away, showWithAction reloads after the close or error callback or when nothing was ready, and
 * showEnd starts no reload of its own. The stored native ads feed getNativeAds and render, which
 * draws them as a row of icons or one wide random image.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.tellato.android.cm_libs.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppNextInterstitial implements ShowInterstital, ShowInterstitalEnd, ShowAdReward, OnAdLoaded, NativeAds {

    /**
     * Set true only by adLoaded; each show path clears it before calling showAd, so one loaded ad
     * is shown once.
     */
    boolean available = false;
    boolean availableAdrewards = false;
    Interstitial interstitial_Ad = null;
    private String appNextPlacementId;
    private AppnextAPI appnextAPI;
    /**
     * Null until the first non-empty batch of native ads arrives.
     */
    private ArrayList<AppnextAd> nativeAds;

    public AppNextInterstitial(Context context, String placementId) {
        appNextPlacementId = placementId;
        CCLog.i("AppNextInterstitial: " + appNextPlacementId);


        InterstitialConfig config = new InterstitialConfig();
        config.setBackButtonCanClose(false);
        config.setAutoPlay(true);
        config.setMute(false);
        config.setCreativeType("managed");
        config.setBackButtonCanClose(true);
        CCLog.i("AppNextInterstitial config: " + config.toString());
        interstitial_Ad = new Interstitial(context, appNextPlacementId, config);
        CCLog.i("AppNextInterstitial created");
        // Registering this object before loadAd makes sure the first load result reaches adLoaded
        // and sets available.
        interstitial_Ad.setOnAdLoadedCallback(this);
        CCLog.i("AppNextInterstitial callback");
        interstitial_Ad.loadAd();
        CCLog.i("AppNextInterstitial loaded");


        CCLog.i("AppNextInterstitial init");
        appnextAPI = new AppnextAPI(context, appNextPlacementId);
        // Native ads load independently of the interstitial; errors are ignored, so nativeAds
        // simply stays as it was.
        appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String s) {

            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                // An empty or null batch does not replace ads already held, so render keeps
                // drawing the last non-empty set.
                if (ads != null && ads.size() > 0) {
                    nativeAds = ads;
                    CCLog.i("AppNext natives loaded: " + ads.size());
                }
            }
        });
        appnextAPI.loadAds(new AppnextAdRequest());
    }


    @Override
    public boolean isAvailable() {
        CCLog.i("AppNextInterstitial available:" + available);
        return available;
    }


    @Override
    public boolean isAvailableAdrewards() {
        return availableAdrewards;
    }

    @Override
    public void adLoaded(String s) {
        // Called by the SDK on each successful load, including the reloads started by show,
        // showWithAction and startActionWithClearListeners.
        available = true;
        CCLog.i("AppNextInterstitial adLoaded:" + available);
        if (s != null) {
            CCLog.i("AppNextInterstitial adLoaded:" + s);
        }
    }


    /**
     * Returns whether an ad was shown.
     */
    @Override
    public boolean show(Activity activity) {
        CCLog.i("AppNextInterstitial show interstitial");
        // The result is the flag as read on entry: true means showAd was called, not that anything
        // was displayed.
        boolean showed = available;
        if (available) {
            available = false;
            interstitial_Ad.showAd();
            // A new load starts right after showAd, so available can turn true again before the
            // user closes the ad.
            interstitial_Ad.loadAd();
        }
        return showed;
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        boolean result = false;
        CCLog.i("AppNextInterstitial showEnd: " + available);
        if (available) {

            available = false;
            // clickInterface must be non-null, because close, click and error each call onClick,
            // once per event; a click followed by a close therefore calls it twice.
            interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    clickInterface.onClick();
                }
            });
            interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    clickInterface.onClick();
                }
            });
            interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String s) {
                    clickInterface.onClick();
                }
            });

            // Unlike show and showWithAction, no loadAd follows here, so available stays false
            // until another call loads.
            interstitial_Ad.showAd();
            result = true;

        }
        return result;
    }

    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        boolean result = false;
        CCLog.i("AppNextInterstitial showWithAction: " + available);
        if (available) {
            available = false;
            // Close and error both end in startActionWithClearListeners, so the action runs once
            // whichever way the ad ends; a click only logs.
            interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    CCLog.i("AppNextInterstitial onAdClosed");
                    startActionWithClearListeners(actionAdListener);
                }
            });
            interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    CCLog.i("AppNextInterstitial adClicked");
                }
            });
            interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String s) {
                    CCLog.i("AppNextInterstitial adError");
                    startActionWithClearListeners(actionAdListener);
                }
            });

            interstitial_Ad.showAd();
            result = true;

        } else {
            // When nothing is ready, a load is started so a later call can succeed; the action is
            // not run and false is returned, leaving the fallback to the caller.
            interstitial_Ad.loadAd();
        }
        return result;
    }

    /**
     * Clearing the three callbacks first stops this action from running again when a later ad is
     * shown through show, which sets no callbacks of its own. The action then runs and a fresh
     * load begins. actionAdListener must be non-null.
     */
    private void startActionWithClearListeners(ActionAdListener actionAdListener) {
        interstitial_Ad.setOnAdErrorCallback(null);
        interstitial_Ad.setOnAdClosedCallback(null);
        interstitial_Ad.setOnAdClickedCallback(null);
        actionAdListener.startAction();
        interstitial_Ad.loadAd();
    }


    @Override
    public boolean showAdRewardWithAction(Activity activity, final ActionAdRewardListener actionAdRewardListener) {
        CCLog.i("AppNextInterstitial showAdRewardWithAction: " + availableAdrewards);
        // Rewarded ads are not offered through AppNext here: the method only logs and always
        // returns false.
        return false;
    }

    @Override
    public List<NativeAdContainer> getNativeAds() {
        List<NativeAdContainer> nativeAdContainers = new ArrayList<>();
        if (nativeAds != null) {
            for (AppnextAd ad : nativeAds) {
                nativeAdContainers.add(new NativeAdContainer(ad));
            }
        }
        CCLog.i("AppNext natives count: " + nativeAdContainers.size());
        return nativeAdContainers;
    }

    @Override
    public void render(Context context, LinearLayout templateContainer, NativeHeight height) {
        // Nothing is added to the container until at least one native ad has loaded.
        if (nativeAds != null && nativeAds.size() > 0) {
            CCLog.i("AppNextInterstitial render native ads");
            switch (height) {
                case HEIGHT_120:
                    createView(context, templateContainer, R.layout.natvie_ad_render, R.layout.native_ad_part_appnext);
                    break;
                case HEIGHT_300:
                    if (nativeAds != null && nativeAds.size() > 0) {
                        // Picks one stored ad at random: with three ads, nextInt(3) yields 0, 1 or
                        // 2. Its wide image is stretched to the full width, and an impression is
                        // recorded once the view is added.
                        final AppnextAd appnextAd = nativeAds.get(new Random().nextInt(nativeAds.size()));
                        ImageView child = new ImageView(context);
                        child.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        child.setScaleType(ImageView.ScaleType.FIT_XY);
                        Picasso.with(context).load(appnextAd.getImageURLWide()).into(child);
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                appnextAPI.adClicked(appnextAd);
                                CCLog.i("AppNextClick: " + appnextAd.getAdTitle());
                            }
                        });
                        templateContainer.setGravity(Gravity.CENTER);
                        templateContainer.addView(child);
                        appnextAPI.adImpression(appnextAd);
                    }
                    break;
                default:
                    // Any height other than HEIGHT_300 gets the same icon row as HEIGHT_120.
                    createView(context, templateContainer, R.layout.natvie_ad_render, R.layout.native_ad_part_appnext);
            }
        }
    }


    private void createView(Context context, LinearLayout templateContainer, int parentResource, int adResource) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the parent layout to templateContainer and
        // returns that container, so layoutAds is looked up inside it.
        View view = layoutInflater.inflate(parentResource, templateContainer);
        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.layoutAds);
        // Every stored ad gets an impression and one child view with icon and title; each child is
        // inflated unattached and then added to layoutAds, in list order.
        for (final AppnextAd appnextAd : nativeAds) {
            appnextAPI.adImpression(appnextAd);
            View child = layoutInflater.inflate(adResource, mLayout, false);
            child.setX(0);
            ImageView imageView = (ImageView) child.findViewById(R.id.imgNativeAd);
            Picasso.with(context).load(appnextAd.getImageURL()).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appnextAPI.adClicked(appnextAd);
                    CCLog.i("AppNextClick: " + appnextAd.getAdTitle());
                }
            });
            TextView textViewTitle = (TextView) child.findViewById(R.id.txtNativeAdTitle);
            textViewTitle.setText(appnextAd.getAdTitle());
            mLayout.addView(child);
        }
    }
}
