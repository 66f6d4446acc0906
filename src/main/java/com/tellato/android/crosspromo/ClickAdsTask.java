package com.tellato.android.crosspromo;

import android.content.Context;
import android.os.AsyncTask;

import com.appspot.cross_promotions.crosspromo.model.AppClickRequest;
import com.google.gson.Gson;
import com.tellato.android.crosspromo.domain.LinkedAd;

/**
 * Reports one click on a cross-promo ad to the backend: this app, the promoted app, the ad's key
 * and where it was shown. A failed report is only logged.
 */
public class ClickAdsTask extends AsyncTask<Void, Void, Boolean> {

    private final AppClickRequest clickRequest = new AppClickRequest();

    public ClickAdsTask(Context context, LinkedAd linkedAd) {
        clickRequest.setAppName(context.getPackageName());
        clickRequest.setClickedAppName(linkedAd.getAppName());
        clickRequest.setCrossPromoKeyString(linkedAd.getCrossPromoKey());
        clickRequest.setAdLocation(linkedAd.getAdLocation());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return CrossPromoApi.post(CrossPromoApi.URL_CLICK, new Gson().toJson(clickRequest));
    }
}
