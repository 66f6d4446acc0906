/*
 * Plays ads for one Vungle placement through a shared VunglePub as a plain interstitial, with an
 * action callback, or as a rewarded video. Availability is asked of isAdPlayable on each call and
 * not cached. Each callback variant replaces all VunglePub event listeners with a one-shot
 * listener that reports the outcome and then clears listeners, while show just clears them. The
 * constructor's sound and back-button settings go on the config from getGlobalAdConfig, used by
 * show and showWithAction; rewarded play builds its own AdConfig.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.CCLog;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

public class VungleInterstitial implements ShowAdReward {

    final VunglePub vunglePub;
    final AdConfig globalAdConfig;
    final String placementId;

    public VungleInterstitial(VunglePub vunglePub, String placementId) {
        this.vunglePub = vunglePub;
        // Settings are written onto the config returned by getGlobalAdConfig, and that same object
        // is passed to playAd later.
        globalAdConfig = vunglePub.getGlobalAdConfig();
        globalAdConfig.setSoundEnabled(true);
        globalAdConfig.setBackButtonImmediatelyEnabled(true);
        this.placementId = placementId;
    }

    @Override
    public boolean isAvailableAdrewards() {
        // Rewarded availability is the same placement check as the plain one.
        return isAvailable();
    }

    @Override
    public boolean isAvailable() {
        boolean availabe = vunglePub.isAdPlayable(placementId);
        CCLog.i("VungleInterstitial isAvailable: " + availabe);
        return availabe;
    }

    /**
     * Plays without an availability check and with no listeners, and reports whether an ad was
     * playable.
     */
    @Override
    public boolean show(Activity activity) {

        boolean showed = isAvailable();
        vunglePub.clearEventListeners();
        vunglePub.playAd(placementId, globalAdConfig);
        return showed;
    }

    /**
     * The result goes only through the listener. startActionSuccess with amount 1 follows a fully
     * watched ad. startActionFailed follows an incomplete view, a play failure, or no playable ad.
     * It returns true when an ad was played.
     */
    @Override
    public boolean showAdRewardWithAction(Activity activity, final ActionAdRewardListener actionAdRewardListener) {
        if(isAvailable()) {
            // clearAndSetEventListeners removes listeners left by earlier calls, so only this
            // reward callback reports on the coming play.
            vunglePub.clearAndSetEventListeners(new VungleAdEventListener() {

                @Override
                public void onAdEnd(@NonNull String placementId, boolean wasSuccessfulView, boolean isCallToActionClicked) {
                    if (wasSuccessfulView) {
                        actionAdRewardListener.startActionSuccess("vungle", 1);
                    } else {
                        actionAdRewardListener.startActionFailed();
                    }
                    // Clearing after reporting keeps later plays from reaching this listener.
                    vunglePub.clearEventListeners();
                }

                @Override
                public void onAdStart(@NonNull String placementId) {
                }

                @Override
                public void onUnableToPlayAd(@NonNull String placementReferenceId, String reason) {
                    actionAdRewardListener.startActionFailed();
                    vunglePub.clearEventListeners();
                }

                @Override
                public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable) {
                }
            });
            // Built fresh rather than from globalAdConfig, so this code does not apply the
            // constructor's sound and back-button settings to the rewarded play.
            final AdConfig overrideConfig = new AdConfig();

            overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
            overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get your reward! " +
                    "Are you sure you want to close early?");
            overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
            overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");
            vunglePub.playAd(placementId, overrideConfig);
            return true;
        } else {
            actionAdRewardListener.startActionFailed();
        }
        return false;
    }

    /**
     * Returns true on every path. The action runs when the ad ends (successful or not), when it
     * cannot play, or at once when no ad is playable, so the caller's flow always continues
     * through the callback.
     */
    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        if (isAvailable()) {
            vunglePub.clearAndSetEventListeners(new VungleAdEventListener() {

                @Override
                public void onAdEnd(@NonNull String placementId, boolean wasSuccessfulView, boolean isCallToActionClicked) {
                    actionAdListener.startAction();
                    vunglePub.clearEventListeners();
                    CCLog.i("Vungle showWithAction onAdEnd, wasSuccessfulView:  " + wasSuccessfulView + ", wasCallToActionClicked: " + isCallToActionClicked);
                }

                @Override
                public void onAdStart(@NonNull String placementId) {
                }

                @Override
                public void onUnableToPlayAd(@NonNull String placementReferenceId, String reason) {
                    actionAdListener.startAction();
                    vunglePub.clearEventListeners();
                }

                @Override
                public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable) {
                }
            });
            CCLog.i("Vungle showWithAction ");

            vunglePub.playAd(placementId, globalAdConfig);

        } else {
            // With nothing playable, the action runs synchronously, before this method returns.
            actionAdListener.startAction();
        }
        return true;
    }
}
