/** Stand-in for the Google Mobile Ads SDK's BaseAdView, what its ad views share (not the real SDK). */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A loaded view shows a plain labelled box of the ad size's height. */
public abstract class BaseAdView extends FrameLayout {

    private final String label;
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean destroyed = false;

    BaseAdView(Context context, String label) {
        super(context);
        this.label = label;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored; a missing size or unit id gives onAdFailedToLoad here, where the
     * real SDK throws IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        Loads.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (Loads.fills(adUnitId) && adSize != null) {
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText(label);
                    text.setTextColor(Color.WHITE);
                    text.setBackgroundColor(Color.rgb(52, 168, 83));
                    text.setGravity(Gravity.CENTER);
                    float density = getResources().getDisplayMetrics().density;
                    addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density + 0.5f)));
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    /**
     * Empty, as is resume; the real view pauses and resumes its ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }
}
