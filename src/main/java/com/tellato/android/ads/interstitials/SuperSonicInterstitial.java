/*
 * Adapts IronSource interstitials, rewarded videos and the offerwall to the app's interstitial
 * interfaces, keeping each kind's readiness in its own flag. The flags are set from IronSource
 * availability callbacks and cleared by the show methods once they hand an ad to the SDK. The show
 * methods store the caller's callback in a field, and any close or show failure runs it through
 * fireTheAction, which then clears it. A new interstitial is requested whenever isAvailable finds
 * none ready and whenever one opens or closes.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class SuperSonicInterstitial implements ShowInterstital, ShowInterstitalEnd, InterstitialListener,  RewardedVideoListener, OfferwallListener {
    String supersonicAppKey;
    String userId;

    boolean available = false;
    boolean availableVideo = false;
    boolean availableOfferwall = false;
    /**
     * Pending callbacks, each set by a show method and run once by fireTheAction.
     */
    ActionAdListener actionAdListener = null;
    EndAdListener clickInterface = null;
    Activity activity = null;

    public SuperSonicInterstitial(Activity activity, String userId, final String supersonicAppKey) {
        this.userId = userId;
        this.supersonicAppKey = supersonicAppKey;
        this.activity = activity;
        CCLog.i("SuperSonicInterstitial init interstitial");
    }

    @Override
    public boolean isAvailable() {
        CCLog.i("SuperSonicInterstitial is available: " + available);
        CCLog.i("SuperSonicInterstitial is availableOfferwall: " + availableOfferwall);
        CCLog.i("SuperSonicInterstitial is availableVideo: " + availableVideo);
        if(!available) {
            IronSource.loadInterstitial();
        }
        return  (available || availableOfferwall || availableVideo);
    }

    @Override
    public boolean show(Activity activity) {
        boolean success = false;
        if(isAvailable() && available) {
            // Clears a callback left by an earlier showWithAction, so closing this interstitial
            // does not run it; clickInterface is not cleared here.
            actionAdListener = null;
            IronSource.showInterstitial();
            available = false;
            success = true;
        }
        return success;
    }

    @Override
    public boolean showEnd(Activity activity, EndAdListener clickInterface) {
        boolean success = false;
        CCLog.i("SuperSonicInterstitial showEnd");
        if(isAvailable()) {
            // Only interstitials are shown. When just a video or the offerwall is ready, this
            // returns false and clickInterface is not stored.
            if(available) {
                this.clickInterface = clickInterface;
                CCLog.i("SuperSonicInterstitial showEnd interstitial");
                IronSource.showInterstitial();
                available = false;
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean showWithAction(Activity activity, ActionAdListener actionAdListener) {
        boolean success = false;
        CCLog.i("SuperSonicInterstitial showWithAction");
        if(isAvailable()) {
            // Stored before a kind is chosen. The order of preference is interstitial, then
            // offerwall, then video.
            this.actionAdListener = actionAdListener;
            if(available) {
                CCLog.i("SuperSonicInterstitial showWithAction interstitial");
                IronSource.showInterstitial();
                available = false;
            } else if(availableOfferwall) {
                CCLog.i("SuperSonicInterstitial showWithAction offerwall");
                IronSource.showOfferwall();
                // Each flag is reset right after its show call and becomes true again only through
                // the matching availability callback, for example onOfferwallAvailable(true).
                availableOfferwall = false;
            } else if(availableVideo) {
                CCLog.i("SuperSonicInterstitial showWithAction video");
                IronSource.showRewardedVideo();
                availableVideo = false;
            }
            // Set whenever isAvailable returned true, since one of the three branches then shows
            // an ad.
            success = true;
            }
        return success;
    }

    /**
     * Runs each pending listener at most once and then clears it. Closing any of the three ad
     * kinds, or a failure to show one, leads here.
     */
    private void fireTheAction() {
        if(actionAdListener != null) {
            actionAdListener.startAction();
            actionAdListener = null;
        }
        if(clickInterface != null) {
            clickInterface.onClick();
            clickInterface = null;
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        fireTheAction();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean b) {
        // Video readiness comes only from this callback; the class never requests a video itself.
        availableVideo = b;
    }

    @Override
    public void onRewardedVideoAdStarted() {

    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {

    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        CCLog.i("SuperSonicInterstitial onRewardedVideoAdShowFailed: " + ironSourceError);
        fireTheAction();
    }

    @Override
    public void onOfferwallAvailable(boolean b) {
        availableOfferwall = b;
    }

    @Override
    public void onOfferwallOpened() {

    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError) {
        CCLog.i("SuperSonicInterstitial onOfferwallShowFailed: " + ironSourceError);
        fireTheAction();
    }

    @Override
    public boolean onOfferwallAdCredited(int i, int i1, boolean b) {
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
    }

    @Override
    public void onOfferwallClosed() {
        fireTheAction();
    }

    @Override
    public void onInterstitialAdReady() {
        available = true;
        CCLog.i("SuperSonicInterstitial onInterstitialAdReady: " + available);
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        available = false;
        CCLog.i("SuperSonicInterstitial onInterstitialAdLoadFailed: " + ironSourceError);
    }

    @Override
    public void onInterstitialAdOpened() {
        // A new interstitial is requested as soon as one opens, so the next can load while this
        // one is on screen.
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdClosed() {
        // Runs the pending callback before requesting the next interstitial.
        fireTheAction();
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        CCLog.i("SuperSonicInterstitial onInterstitialAdShowFailed: " + ironSourceError);
        fireTheAction();
    }

    @Override
    public void onInterstitialAdClicked() {

    }
}
