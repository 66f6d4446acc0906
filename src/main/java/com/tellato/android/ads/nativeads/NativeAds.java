/*
 * Shows one overlay ad inside a caller-supplied ViewGroup: a Facebook native ad inflated from a
 * layout, or, when the container holds no such ad, a small tile built in code with a randomly
 * chosen drawable. Both show paths do their view work on the UI thread. Each fades the view in,
 * stores it in the shared static reference and reports onShowAd. Tapping the close icon fades the
 * view out, and the end of that animation removes it, reports onCloseAd and clears the reference.
 * While the reference is set, further show calls return at once; removeNativeAd clears it without
 * animation or callback.
 */
package com.tellato.android.ads.nativeads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellato.android.ads.CCLog;
import com.tellato.android.cm_libs.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.Random;

public class NativeAds {

    /**
     * The view currently on screen, or null. Both show methods check this one field, so the
     * fade-out end or removeNativeAd must clear it before another ad can appear.
     */
    private static RelativeLayout nativeAdReference = null;
    /**
     * Drawables for the fallback tile. One is picked at random on each show, so a new entry here
     * becomes eligible with no other change.
     */
    static int images[] = {
            R.drawable.ads_prezent,
            R.drawable.ads_prezent2,
            R.drawable.ads_prezent3,
            R.drawable.ads_prezent4,
            R.drawable.ads_prezent5,
            R.drawable.ads_prezent6
    };

    private NativeAds() {

    }

    /**
     * Uses the Facebook ad held in the container and delegates to the three-argument overload when
     * it is null. The listener receives onShowAd after the view is added, and onCloseAd once the
     * close fade-out finishes.
     */
    public static void showNativeAd(final Activity activity, final NativeAdContainer nativeAdContainer, final ViewGroup parent, final NativeAdsListener nativeAdsListener) {
        // This check runs on the caller's thread, while the reference is set later inside the
        // posted Runnable. It therefore blocks only calls made after an earlier Runnable has run.
        if (nativeAdReference != null) {
            return;
        }
        if (nativeAdContainer.nativeAd != null) {
            CCLog.i("nativeAdCM displaying FB");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Animation animationFadeIn = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_in);
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_out);
                    LayoutInflater inflater = LayoutInflater.from(activity);

                    // Inflating with attachToRoot false applies the parent's layout params, while
                    // the explicit addView controls when the view joins the hierarchy.
                    final RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.native_ad_fb, parent, false);
                    parent.addView(adView);
                    animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removal waits for the end of the fade-out so the animation plays on
                            // a view that is still attached. The reference is cleared last, after
                            // the listener has been told.
                            parent.removeView(adView);
                            nativeAdsListener.onCloseAd();

                            nativeAdReference = null;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Setting the Text
                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                    ImageView imageViewClose = (ImageView) adView.findViewById(R.id.native_ad_close);
                    // Title, body and call-to-action text come straight from the loaded ad. All
                    // six views are looked up by id in the inflated layout, so the layout must
                    // define every one of those ids for these calls to work.
                    nativeAdCallToAction.setText(nativeAdContainer.nativeAd.getAdCallToAction());
                    nativeAdTitle.setText(nativeAdContainer.nativeAd.getAdTitle());
                    nativeAdBody.setText(nativeAdContainer.nativeAd.getAdBody());

                    // Downloading and setting the ad icon.
                    NativeAd.Image adIcon = nativeAdContainer.nativeAd.getAdIcon();
                    // The Facebook library fetches the icon image and sets it on nativeAdIcon when
                    // it arrives.
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Download and setting the cover image.
                    nativeAdContainer.nativeAd.getAdCoverImage();
                    // The MediaView is bound to the whole ad and renders the ad's media itself.
                    nativeAdMedia.setNativeAd(nativeAdContainer.nativeAd);

                    imageViewClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CCLog.i("Ad closed");
                            // Closing only starts the fade-out. The view stays attached and the
                            // reference stays set until onAnimationEnd runs.
                            adView.startAnimation(animationFadeOut);
                        }
                    });

                    nativeAdContainer.nativeAd.registerViewForInteraction(nativeAdCallToAction);
                    nativeAdContainer.nativeAd.registerViewForInteraction(nativeAdIcon);
                    adView.startAnimation(animationFadeIn);
                    // The reference is stored before onShowAd, so a listener that calls
                    // isNativeAdShowing from that callback already sees true.
                    nativeAdReference = adView;
                    nativeAdsListener.onShowAd();
                }
            });


        } else {
            CCLog.i("nativeAdCM FB not available");

            // Fallback when the container has no Facebook ad. The overload repeats the reference
            // check.
            showNativeAd(activity, parent, nativeAdsListener);
        }
    }

    /**
     * Builds the fallback tile entirely in code: a RelativeLayout holding a full-size random image
     * that reports onClickAd, plus a close icon that fades the tile out. It reads no ad network
     * data.
     */
    public static void showNativeAd(final Activity activity, final ViewGroup parent, final NativeAdsListener nativeAdsListener) {
        if (nativeAdReference != null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Animation animationFadeIn = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_in);
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                final float density = metrics.density;

                final RelativeLayout relativeLayout = new RelativeLayout(activity);
                // Size is 80 by 110 density-independent pixels, converted to pixels and truncated
                // by the int cast. At density 2.0 that is 160 by 220; at density 1.5 it is 120 by
                // 165.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (80 * density), (int) (110 * density));
                // Only a RelativeLayout parent reads these bottom and right alignment rules.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayout.setLayoutParams(rlp);

                final Animation animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_out);
                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        parent.removeView(relativeLayout);
                        nativeAdsListener.onCloseAd();

                        nativeAdReference = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ImageView imageViewPrezent = new ImageView(activity);
                // A tap on the image only reports onClickAd and leaves the tile on screen. What
                // happens after a click is up to the listener.
                imageViewPrezent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CCLog.i("Ad clicked");
                        nativeAdsListener.onClickAd();
                    }
                });
                Random rnd = new Random();
                // nextInt(images.length) returns 0 to length minus one, so with six entries the
                // index is 0 to 5.
                int id = rnd.nextInt(images.length);
                imageViewPrezent.setImageResource(images[id]);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageViewPrezent.setLayoutParams(lp);
                relativeLayout.addView(imageViewPrezent);

                // The close icon is added after the image, so it is drawn on top of the image and
                // receives taps in its own area first.
                ImageView imageViewClose = new ImageView(activity);
                imageViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CCLog.i("Ad closed");
                        relativeLayout.startAnimation(animationFadeOut);

                    }
                });
                imageViewClose.setImageResource(R.drawable.ads_close);
                RelativeLayout.LayoutParams lpclose = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpclose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpclose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpclose.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageViewClose.setLayoutParams(lpclose);
                relativeLayout.addView(imageViewClose);

                // The tile is attached before the reference is set and the fade-in starts, so
                // onShowAd always comes after the view is in the parent.
                parent.addView(relativeLayout);
                nativeAdReference = relativeLayout;
                relativeLayout.startAnimation(animationFadeIn);
                nativeAdsListener.onShowAd();
            }
        });
    }

    /**
     * True from the moment a show Runnable stores its view until the fade-out ends or
     * removeNativeAd runs.
     */
    public static boolean isNativeAdShowing() {
        return nativeAdReference != null;
    }

    /**
     * Detaches the current ad at once, with no animation and no onCloseAd. If layoutMain is not
     * the parent used at show time, removeView finds no such child and does nothing, yet the
     * reference is still cleared.
     */
    public static void removeNativeAd(RelativeLayout layoutMain) {
        try {
            if (nativeAdReference != null) {
                layoutMain.removeView(nativeAdReference);
                nativeAdReference = null;
            }
        } catch (Exception e) {
            // When removeView throws, the assignment above is skipped, so the reference stays set
            // and later show calls keep returning early.
            CCLog.e("Failed to remove ad");
        }
    }
}
