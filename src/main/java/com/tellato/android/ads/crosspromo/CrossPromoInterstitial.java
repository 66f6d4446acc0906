package com.tellato.android.ads.crosspromo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellato.android.ads.CrossPromoClickListener;
import com.tellato.android.ads.domain.CrossPromoAd;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.PicassoBigCache;

import java.util.List;

/**
 * Fills a native ad slot with cross-promo ads, one row (icon and title) each. A tap tells the
 * click listener and opens the ad's link.
 */
public final class CrossPromoInterstitial {

    private CrossPromoInterstitial() {
    }

    /**
     * Replaces the container's views with the ads and makes it visible; an empty list leaves the
     * container as it is. Call on the main thread.
     */
    public static void render(final Activity activity, LinearLayout templateContainer, List<CrossPromoAd> crossPromoAds,
                              final CrossPromoClickListener crossPromoClickListener) {
        if (crossPromoAds == null || crossPromoAds.isEmpty()) {
            return;
        }
        templateContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final CrossPromoAd crossPromoAd : crossPromoAds) {
            View row = inflater.inflate(R.layout.crosspromo_ad_row, templateContainer, false);
            ImageView icon = (ImageView) row.findViewById(R.id.crossAdIcon);
            new PicassoBigCache().getPicassoBigCache(activity).load(crossPromoAd.getImgResource()).into(icon);
            ((TextView) row.findViewById(R.id.crossAdTitle)).setText(crossPromoAd.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (crossPromoClickListener != null) {
                        crossPromoClickListener.onClick(crossPromoAd);
                    }
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(crossPromoAd.getLink())));
                }
            });
            templateContainer.addView(row);
        }
        templateContainer.setVisibility(View.VISIBLE);
    }
}
