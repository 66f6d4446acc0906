/** Stand-in for the AppNext SDK's AppnextAPI, its native ads (not the real SDK). */
package com.appnext.appnextsdk.API;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A load with a non-empty placement id gives three sample ads, an empty or null one an error, on
 * the main thread. Their images are addressed on an ".example" host, which serves nothing unless
 * a run points it somewhere.
 */
public class AppnextAPI {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String placementId;
    private AppnextAdListener listener;

    public AppnextAPI(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(AppnextAdRequest request) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId != null && !placementId.isEmpty()) {
                    ArrayList<AppnextAd> ads = new ArrayList<>();
                    for (int i = 1; i <= 3; i++) {
                        ads.add(new AppnextAd("Sample app " + i,
                                "http://cdn.appnext.example/icon" + i + ".png",
                                "http://cdn.appnext.example/wide" + i + ".png",
                                "com.example.sample" + i));
                    }
                    listener.onAdsLoaded(ads);
                } else {
                    listener.onError("No Ads");
                }
            }
        });
    }

    /** Opens the ad's store page. */
    public void adClicked(AppnextAd ad) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noStore) {
            // no store on this device
        }
    }

    /** Impressions are counted by AppNext's servers; the stand-in reports them nowhere. */
    public void adImpression(AppnextAd ad) {
    }

    public interface AppnextAdListener {
        void onError(String error);

        void onAdsLoaded(ArrayList<AppnextAd> ads);
    }
}
