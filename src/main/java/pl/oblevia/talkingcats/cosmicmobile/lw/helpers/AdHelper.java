package pl.oblevia.talkingcats.cosmicmobile.lw.helpers;

import android.app.Activity;

import com.tellato.android.ads.AdsConfig;
import com.tellato.android.ads.AdsWrapper;

/**
 * The app's ad set-up.
 */
public class AdHelper {

    /**
     * Initialises the ads with no network ids of the app's own, only the cross-promo ads.
     */
    public static void initAds(Activity activity) {
        AdsWrapper.initialise(activity, new AdsConfig(), true);
    }
}
