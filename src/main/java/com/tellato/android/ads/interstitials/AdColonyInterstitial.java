/*
 * Wraps one AdColony interstitial zone for the app's ad interfaces: it keeps an ad requested,
 * tracks through the available flag whether one is loaded, and shows it in three ways. The
 * constructor builds a shared listener that stores a filled ad and sets available, clears it on
 * no-fill, and re-requests on expiry, then sends the first request. show plays the ad and
 * immediately requests the next one. showEnd and showWithAction put a per-show listener on the
 * loaded ad, so closing it runs the caller's callback and only then requests a replacement.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;

public class AdColonyInterstitial implements ShowInterstital, ShowInterstitalEnd {

    /**
     * Set true only by the shared listener when a request fills; cleared by each new request, a
     * no-fill, an expiry, and the start of showEnd and showWithAction.
     */
    boolean available = false;
    boolean availableAdrewards = false;

    private final String adColonyZoneId;
    private final String adColonyAdrewardsZoneId;


    /**
     * The most recently filled ad; it is kept after available turns false, which is why the show
     * methods check both.
     */
    private com.adcolony.sdk.AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener adColonyInterstitialListener;
    private com.adcolony.sdk.AdColonyInterstitial adColonyAdReward;
    private AdColonyInterstitialListener adColonyInterstitialRewardListener;


    public AdColonyInterstitial(String adColonyZoneId, String adColonyAdrewardsZoneId) {
        this.adColonyZoneId = adColonyZoneId;
        this.adColonyAdrewardsZoneId = adColonyAdrewardsZoneId;

        CCLog.i("AdColonyInterstitial init");
        CCLog.i("AdColony interstiial id: " + adColonyZoneId);
        // Every request sent through refreshInterstitial reports to this listener, so it is the
        // only place a newly filled ad becomes visible to the show methods.
        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onExpiring(ad);
                CCLog.i("AdColonyInterstitial listener: onExpiring");
                available = false;
                // An expiring ad can no longer be shown, so a new request is sent straight away to
                // keep the zone stocked.
                refreshInterstitial(adColonyZoneId);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                CCLog.i("AdColonyInterstitial listener: onRequestNotFilled, zone: " + zone.getZoneID());
                available = false;
            }

            @Override
            public void onRequestFilled(final com.adcolony.sdk.AdColonyInterstitial adColonyInterstitial) {
                CCLog.i("AdColonyInterstitial listener: onRequestFilled");
                AdColonyInterstitial.this.adColonyInterstitial = adColonyInterstitial;
                available = true;
            }
        };
        refreshInterstitial(adColonyZoneId);
    }

    private void refreshAdrewards(String adColonyAdrewardsZoneId){
        // Turns on the confirmation and results dialogs for this request and clears
        // availableAdrewards before sending it.
        AdColonyAdOptions adColonyAdOptions = new AdColonyAdOptions().enableConfirmationDialog(true).enableResultsDialog(true);
        availableAdrewards = false;
        AdColony.requestInterstitial(adColonyAdrewardsZoneId, adColonyInterstitialRewardListener, adColonyAdOptions);
    }


    private void refreshInterstitial(String adColonyZoneId) {
        // Clearing first means isAvailable reports false from the moment a request is sent until
        // onRequestFilled arrives.
        available = false;
        AdColony.requestInterstitial(adColonyZoneId, adColonyInterstitialListener);
    }


    @Override
    public boolean isAvailable() {
        CCLog.i("AdColonyInterstitial available:" + available);
        return available;
    }


    /**
     * Returns whether an ad was shown.
     */
    @Override
    public boolean show(Activity activity) {
        CCLog.i("AdColonyInterstitial show interstitial");
        boolean showed = false;
        // Both the flag and a stored ad are required; the result is whatever the SDK's show
        // returns, or false when nothing was loaded.
        if (available) {
            if (adColonyInterstitial != null) {
                showed = adColonyInterstitial.show();
                // The next request goes out right after show, without waiting for the ad to close,
                // and resets available to false.
                refreshInterstitial(adColonyZoneId);
            }
        }
        return showed;
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        boolean result = false;
        CCLog.i("AdColonyInterstitial showEnd: " + available);
        if (available) {
            if (adColonyInterstitial != null) {
                // Cleared before showing, so a second caller cannot show the same ad.
                available = false;
                // Replacing this ad's listener routes its events here; new requests still go
                // through the shared listener, which is the only one that records a fill.
                adColonyInterstitial.setListener(new AdColonyInterstitialListener() {

                    @Override
                    public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onClicked(ad);
                        CCLog.i("AdColonyInterstitial showEnd: onClicked");
                    }

                    @Override
                    public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onExpiring(ad);
                        CCLog.i("AdColonyInterstitial showEnd: onExpiring");
                    }

                    @Override
                    public void onIAPEvent(com.adcolony.sdk.AdColonyInterstitial ad, String product_id, int engagement_type) {
                        super.onIAPEvent(ad, product_id, engagement_type);
                        CCLog.i("AdColonyInterstitial showEnd: onIAPEvent");
                    }

                    @Override
                    public void onLeftApplication(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onLeftApplication(ad);
                        CCLog.i("AdColonyInterstitial showEnd: onLeftApplication");
                    }

                    @Override
                    public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onOpened(ad);
                        CCLog.i("AdColonyInterstitial showEnd: onOpened");
                    }

                    // Closing the ad is the signal to continue: the caller's callback runs first,
                    // then a new ad is requested.
                    @Override
                    public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onClosed(ad);
                        if (clickInterface != null) {
                            clickInterface.onClick();
                        }
                        CCLog.i("AdColonyInterstitial showEnd: onClosed");
                        refreshInterstitial(adColonyZoneId);
                    }


                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        super.onRequestNotFilled(zone);
                        CCLog.i("AdColonyInterstitial showEnd: onRequestNotFilled");
                    }

                    @Override
                    public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial adColonyInterstitial) {
                        CCLog.i("AdColonyInterstitial showEnd: onRequestFilled");
                    }
                });

                adColonyInterstitial.show();
                // true means the show was started; the return value of the SDK's show is not
                // checked.
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        boolean result = false;
        CCLog.i("AdColonyInterstitial showWithAction: " + available);
        if (available) {
            if (adColonyInterstitial != null) {
                available = false;
                adColonyInterstitial.setListener(new AdColonyInterstitialListener() {

                    @Override
                    public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onClicked(ad);
                        CCLog.i("AdColonyInterstitial showWithAction: onClicked");
                    }

                    @Override
                    public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onExpiring(ad);
                        CCLog.i("AdColonyInterstitial showWithAction: onExpiring");
                    }

                    @Override
                    public void onIAPEvent(com.adcolony.sdk.AdColonyInterstitial ad, String product_id, int engagement_type) {
                        super.onIAPEvent(ad, product_id, engagement_type);
                        CCLog.i("AdColonyInterstitial showWithAction: onIAPEvent");
                    }

                    @Override
                    public void onLeftApplication(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onLeftApplication(ad);
                        CCLog.i("AdColonyInterstitial showWithAction: onLeftApplication");
                    }

                    @Override
                    public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onOpened(ad);
                        CCLog.i("AdColonyInterstitial showWithAction: onOpened");
                    }

                    @Override
                    public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                        super.onClosed(ad);
                        if (actionAdListener != null) {
                            // The caller's action is started only from this close callback, after
                            // which a replacement ad is requested.
                            actionAdListener.startAction();
                        }
                        CCLog.i("AdColonyInterstitial showWithAction: onRequestNotFilled");
                        refreshInterstitial(adColonyZoneId);
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        super.onRequestNotFilled(zone);
                        CCLog.i("AdColonyInterstitial showWithAction: onRequestNotFilled");
                    }

                    @Override
                    public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial adColonyInterstitial) {
                    }
                });

                adColonyInterstitial.show();
                result = true;
            }
        }
        return result;
    }

}
