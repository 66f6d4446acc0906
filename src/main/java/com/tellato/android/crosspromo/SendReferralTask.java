package com.tellato.android.crosspromo;

import android.content.Context;
import android.os.AsyncTask;

import com.appspot.cross_promotions.crosspromo.model.AppClickRequest;
import com.google.gson.Gson;

/**
 * Sends an install referral (an AppClickRequest that CMTools fills from the referrer) to the
 * cross-promo backend. A failed send is only logged.
 */
public class SendReferralTask extends AsyncTask<Void, Void, Boolean> {

    private final AppClickRequest referralRequest;

    public SendReferralTask(Context context, AppClickRequest referralRequest) {
        this.referralRequest = referralRequest;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return CrossPromoApi.post(CrossPromoApi.URL_REFERRAL, new Gson().toJson(referralRequest));
    }
}
