package com.tellato.android.common.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.tellato.android.cm_libs.R;
import com.tellato.android.common.LogoType;
import com.tellato.android.common.gtm.TagManagerWrapper;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

/**
 * Splash screen that fades in a logo while a Google Tag Manager container loads, then calls
 * startMainActivity once the load ends, whether it succeeded or timed out.
 */
public abstract class BaseSplashScreenActivity extends AppCompatActivity {
    // GTM
    private static final String TAG = TagManagerWrapper.class.getCanonicalName();
    public static final int TIMEOUT = 2; // seconds

    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);

    /**
     * This is an overload, not an override of onCreate(Bundle), so a subclass must call it from
     * its own onCreate. containerId is the container to load, and defaultContainerResId is the
     * resource used as the default container.
     */
    public void onCreate(Bundle savedInstanceState, String containerId, int defaultContainerResId,
                         LogoType logoType) {
        super.onCreate(savedInstanceState);

        // Set layout to this activity
        setContentView(R.layout.activity_splashscreen);

        // Start animation
        ImageView imageView = (ImageView) findViewById(R.id.imageViewCMLogo);
        // A null logoType throws NullPointerException here. A type with no case keeps whatever
        // image the layout already has.
        switch (logoType) {
            case MAIN:
                imageView.setImageResource(R.drawable.cm);
                break;

            case ENTERTAINMENT:
                imageView.setImageResource(R.drawable.cm_entertainment);
                break;

            case GAMES:
                imageView.setImageResource(R.drawable.cm_games);
                break;

            case WALLPAPERS:
                imageView.setImageResource(R.drawable.cm_wallpapers);
                break;

            default:
                break;
        }
        imageView.startAnimation(fadeIn);
        fadeIn.setDuration(1000);

        // Google Tag Manager
        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(false);
        TagManagerWrapper.setTagManager(tagManager);

        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(containerId, defaultContainerResId);

        // The onResult method will be called as soon as one of the following happens:
        //     1. a saved container is loaded
        //     2. if there is no saved container, a network container is loaded
        //     3. the request times out after TIMEOUT seconds.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so TagManagerWrapper has one even
                // when loading failed.
                TagManagerWrapper.setContainerHolder(containerHolder);
                if (!containerHolder.getStatus().isSuccess()) {
                    Log.e(TAG, "failure loading GTM container");
                } else {
                    TagManagerWrapper.setContainerHolder(containerHolder);
                }

                Log.d(TAG, "GTM status: " + containerHolder.getStatus().isSuccess());
                // With a zero delay, startMainActivity runs on this thread's looper after onResult
                // has returned, not inside the callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startMainActivity();
                    }
                }, 0);
            }
        }, TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Invoked from the container result callback on both success and failure, so it must not
     * assume Tag Manager data is available.
     */
    protected abstract void startMainActivity();
}
