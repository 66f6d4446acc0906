/** Stand-in for the Facebook Audience Network SDK's banner AdView (not the real SDK). */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A loaded banner shows a plain labelled strip of the size's height. */
public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Loads.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Any non-empty placement id fills here, and the ad is a fixed labelled strip
                // built locally, whereas the real SDK requests a banner from Audience Network.
                if (Loads.fills(placementId)) {
                    removeAllViews();
                    TextView label = new TextView(getContext());
                    label.setText("Facebook banner");
                    label.setTextColor(Color.WHITE);
                    label.setBackgroundColor(Color.rgb(59, 89, 152));
                    label.setGravity(Gravity.CENTER);
                    float density = getResources().getDisplayMetrics().density;
                    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density + 0.5f)));
                    if (listener != null) {
                        listener.onAdLoaded(AdView.this);
                    }
                } else if (listener != null) {
                    listener.onError(AdView.this, Loads.noFill());
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
