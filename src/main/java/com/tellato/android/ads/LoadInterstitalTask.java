/*
 * Shows a non-cancelable loading dialog while a worker thread polls how many interstitial networks
 * report an ad ready, then asks AdsWrapper to load an interstitial with the caller's action. The
 * constructor starts a HomeWatcher, onPreExecute shows the dialog and arms a 1.5-second timer, and
 * doInBackground polls every 200 ms. Whichever of the timer, onPostExecute or onCancelled comes
 * first runs fireTheAd, and the adFired flag turns the later calls into no-ops. A home press sets
 * the same flag and dismisses the dialog, so no ad is requested after it.
 */
package com.tellato.android.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatDialog;

import com.tellato.android.ads.homewatcher.HomeWatcher;
import com.tellato.android.ads.homewatcher.OnHomePressedListener;
import com.tellato.android.ads.interstitials.ShowInterstital;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.view.AnimatedSquaresView;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadInterstitalTask extends AsyncTask<Void, Integer, Void> implements OnHomePressedListener {


    /**
     * One-shot guard shared by fireTheAd and the home-press handler; once true, fireTheAd does
     * nothing.
     */
    private boolean adFired;
    private HomeWatcher homeWatcher;
    private Activity activity;
    private ActionAdListener actionAdListener;
    private AppCompatDialog progressDialog;


    public LoadInterstitalTask(Activity activity, ActionAdListener actionAdListener) {
        this.activity = activity;
        this.actionAdListener = actionAdListener;
        // Watching starts at construction, before execute, so a home press during the whole wait
        // is caught.
        this.homeWatcher = new HomeWatcher(activity);
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();
        CCLog.i("LoadInterstitalTask executed");
    }

    @Override
    protected void onPreExecute() {
        try {
            //never show if activity killed before
            if (activity != null && !activity.isFinishing()) {
                progressDialog = new AppCompatDialog(activity);
                progressDialog.setContentView(R.layout.loading_dialog);
                progressDialog.setCancelable(false);
                progressDialog.show();
                AnimatedSquaresView animatedSquaresView = (AnimatedSquaresView) progressDialog.findViewById(R.id.animated_squares);
                animatedSquaresView.runAnimation(0);
                CCLog.i("LoadInterstitalTask dialog shown");
            }
        } catch (Exception e) {
            CCLog.e("Failed to show dialog." + e);
        }
        // Fires the ad after 1500 ms whatever the polling loop is doing; if doInBackground
        // finished first, adFired makes this call a no-op.
        new CountDownTimer(1500, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                CCLog.i("LoadInterstitalTask status: " + getStatus());
                fireTheAd();
            }
        }.start();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        fireTheAd();
    }


    private void fireTheAd() {
        if (!adFired) {
            CCLog.i("LoadInterstitalTask fireTheAd");
            // Set before any work, so an exception below still leaves the ad marked as fired and
            // no second load can start.
            adFired = true;
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                homeWatcher.stopWatch();
                // The load is posted to the UI thread; a null listener skips it, but the dialog is
                // still dismissed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionAdListener != null) {
                            AdsWrapper.loadInterstitialWithAction(activity, actionAdListener);
                        }
                    }
                });
            } catch (Exception e) {
                CCLog.e("Failed to dismiss or show dialog.");
            }
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            int counter = 0;
            int total = 4;
            CCLog.i("LoadInterstitalTask total: " + total);
            // Runs at most five polls (counter 0 to 4), about 1000 ms of sleeps. If more than four
            // networks report ready, counter jumps to that count and the loop ends: with 6 ready
            // on the first poll, counter becomes 6 and the task finishes after one 200 ms sleep.
            while (counter <= total) {
                Thread.sleep(200);
                counter++;
                int available = checkInterstitialAvailibility();
                if (available > total) {
                    counter = available;
                }
                CCLog.i("LoadInterstitalTask counter:" + counter);
                CCLog.i("LoadInterstitalTask available:" + available);
            }
        } catch (InterruptedException e) {
            CCLog.e("LoadInterstitalTask " + e.getMessage());
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Void result) {
        CCLog.i("LoadInterstitalTask onPostExecuted");
        fireTheAd();
    }

    /**
     * Counts ready networks on the UI thread while the calling worker thread blocks on the
     * semaphore until the count is released. The network list is copied first so the loop sees a
     * fixed set. If the wait is interrupted, the count reached so far, possibly zero, is returned.
     */
    private int checkInterstitialAvailibility() {
        final AtomicInteger total = new AtomicInteger(0);
        final Semaphore mutex = new Semaphore(0);
        final ImmutableList<ShowInterstital> list = ImmutableList.copyOf(AdsWrapper.nets);
        // count available networks on the UI thread and wait for the result
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        for (ShowInterstital showInterstital : list) {
                            if (showInterstital.isAvailable()) {
                                total.incrementAndGet();
                            }
                        }
                        mutex.release();
                    }
                }
        );
        try {
            mutex.acquire();
        } catch (InterruptedException e) {
            CCLog.e("LoadInterstitalTask " + e.getMessage());
        }

        return total.get();
    }


    @Override
    public void onHomePressed() {
        homePressActionLaunch();
    }

    @Override
    public void onHomeLongPressed() {
        homePressActionLaunch();
    }

    /**
     * Marks the ad as fired without requesting it, so the timer and onPostExecute later find
     * adFired true and do nothing.
     */
    private void homePressActionLaunch() {
        CCLog.i("LoadInterstitalTask home pressed");
        adFired = true;
        homeWatcher.stopWatch();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
