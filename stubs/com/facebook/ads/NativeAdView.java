/** Stand-in for the Facebook Audience Network SDK's NativeAdView, its native ad templates (not the real SDK). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdView {

    /** Template heights in dp. */
    public enum Type {
        HEIGHT_100(100),
        HEIGHT_120(120),
        HEIGHT_300(300),
        HEIGHT_400(400);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    private NativeAdView() {
    }

    /** A plain template: title, body and the call-to-action button, at the type's height. */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(nativeAd.getAdTitle());
        layout.addView(title);
        TextView body = new TextView(context);
        body.setText(nativeAd.getAdBody());
        layout.addView(body);
        Button callToAction = new Button(context);
        callToAction.setText(nativeAd.getAdCallToAction());
        nativeAd.registerViewForInteraction(callToAction);
        layout.addView(callToAction);
        float density = context.getResources().getDisplayMetrics().density;
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (type.getHeight() * density + 0.5f)));
        return layout;
    }
}
