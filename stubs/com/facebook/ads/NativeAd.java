/** Stand-in for the Facebook Audience Network SDK's NativeAd (not the real SDK). */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * A loaded ad carries fixed sample texts. Its images are plain colours: the stand-in fetches
 * nothing.
 */
public class NativeAd implements Ad {

    private final String placementId;
    private AdListener listener;
    private boolean loaded = false;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Drops the listener and the loaded ad. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    public void loadAd() {
        Loads.post(new Runnable() {
            @Override
            public void run() {
                loaded = Loads.fills(placementId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, Loads.noFill());
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Sample app" : null;
    }

    public String getAdBody() {
        return loaded ? "A native ad of placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(Color.rgb(59, 89, 152)) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(Color.rgb(66, 183, 42)) : null;
    }

    /** A click on the view counts as a click on the ad. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(image.color));
        }
    }

    /** An ad image; here a plain colour. */
    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }
}
