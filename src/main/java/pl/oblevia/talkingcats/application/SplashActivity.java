/*
 * Shows a splash screen over an asset background, then opens TalkingCatsActivity. onCreate sets up
 * ads, crash reporting, a notification alarm and a billing processor, and only then calls
 * scaleAndCropImage, because showMenuScreen queries that billing processor. On a first run,
 * tracked by the "1_0_0_0" preference, a ScaleAndCropTask runs behind a progress dialog and
 * reports back through the ScaleAndCropTaskInterface callbacks; only a successful result clears
 * the flag and moves on. showMenuScreen then either waits and runs a rewarded ad action, or, for
 * owners of "full_version", just waits before opening the menu.
 */
package pl.oblevia.talkingcats.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.AdsWrapper;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;

import pl.oblevia.talkingcats.R;
import pl.oblevia.talkingcats.conf.Consts;
import pl.oblevia.talkingcats.cosmicmobile.lw.helpers.AdHelper;
import pl.oblevia.talkingcats.scaleandcrop.ScaleAndCropTask;
import pl.oblevia.talkingcats.scaleandcrop.ScaleAndCropTaskInterface;
import pl.oblevia.talkingcats.util.NotificationsBrodcastReceiver;

/**
 * Acts as the scale-and-crop task's callback target, so the dialog, the preference update and the
 * navigation all live here.
 */
public class SplashActivity extends Activity implements ScaleAndCropTaskInterface {

    private static final String SPLASH_TAG = "Splash";

    ProgressDialog mProgressDialog;
    ScaleAndCropTask scaleAndCropTask;
    /**
     * Overwritten from preferences in scaleAndCropImage and never reset afterwards, so on the
     * launch where the task succeeds, showMenuScreen still sees true.
     */
    Boolean isFirstRun = true;
    private RelativeLayout rlSplashActivity;
    private TextView txvDownloadProgress;

    private BillingProcessor bp;
    private boolean readyToPurchase = false;

    private static final String LOG_TAG = "Billing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AdHelper.initAds(this);

        // Set up Crashlytics
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .build();

        Fabric.with(fabric);

        rlSplashActivity = (RelativeLayout) findViewById(R.id.rlSplashActivity);
        txvDownloadProgress = (TextView) findViewById(R.id.txvDownloadProgress);
        txvDownloadProgress.setText("");
        NotificationsBrodcastReceiver.SetAlarm(this);
        String resFolder = Consts.getResFolder(this);
        // The asset path is built from the resource folder name, e.g. a folder value of hdpi gives
        // "start/start_hdpi.jpg".
        String bckName = "start/start_" + resFolder + ".jpg";
        Log.e("Background:", bckName);

        // A missing or unreadable asset only prints the IOException; the layout keeps its own
        // background and startup continues.
        try {
            Bitmap bitmap = prepareBitmap(bckName);
            rlSplashActivity.setBackgroundDrawable(
                    new BitmapDrawable(getResources(), bitmap));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Must exist before scaleAndCropImage runs, since showMenuScreen can call bp.isPurchased
        // during this same onCreate.
        bp = new BillingProcessor(this,
                "YOUR_LICENSE_KEY",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        Log.d(LOG_TAG, "onProductPurchased: " + details.productId);
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        Log.d(LOG_TAG, "onPurchaseHistoryRestored");
                        // Logs each product the billing processor reports as owned; nothing else
                        // is done with the list.
                        for (String sku : bp.listOwnedProducts())
                            Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        Log.d(LOG_TAG, "onBillingError: " + Integer.toString(errorCode));
                    }

                    @Override
                    public void onBillingInitialized() {
                        // Only records that billing finished initializing.
                        readyToPurchase = true;
                    }
                });

        scaleAndCropImage();
    }

    private void scaleAndCropImage() {
        // The key defaults to true when absent, so a fresh install takes the scale-and-crop
        // branch; it becomes false only after a successful task.
        isFirstRun = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("1_0_0_0", true);

        if (isFirstRun) {
            // Create progressdialog to show progress of scaling and cropping
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.app_files_scaleandcrop_pending));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Start scale and crop task
            scaleAndCropTask = new ScaleAndCropTask();
            // The activity is connected before execute, so it is attached as the callback target
            // before the task starts.
            scaleAndCropTask.connect(this);
            scaleAndCropTask.execute();

            // Set listener for canceling the scaleandcroptask
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    scaleAndCropTask.cancel(true);
                }
            });
        } else {
            showMenuScreen();
        }
    }

    @Override
    /**
     * Gets called when the scale and crop task is finished.
     */
    public void scaleAndCropFinished(Boolean result) {
        // The dialog is dismissed on both outcomes. On failure the flag stays true and no
        // navigation happens, so the user stays on the splash and the next launch runs the task
        // again.
        mProgressDialog.dismiss();
        if (!result) {
            Toast.makeText(this, getString(R.string.app_files_scaleandcrop_problem), Toast.LENGTH_LONG).show();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("1_0_0_0", false);
            editor.commit();
            Toast.makeText(this, getString(R.string.app_files_scaleandcrop_finished), Toast.LENGTH_LONG).show();
            showMenuScreen();
        }
    }

    @Override
    /**
     * Gets called when the scale and crop task encounters an error.
     */
    public void scaleAndCropError(String message) {
        Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        t.show();
    }

    @Override
    /**
     * Gets called when the scale and crop task reports progress.
     */
    public void scaleAndCropProgress(final Integer percent) {
        // Dialog updates are posted to the UI thread, where the task delivers progress.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The first progress report switches the bar from indeterminate to a 0–100 scale,
                // e.g. a percent of 42 fills 42 of 100.
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(percent);
            }
        });
    }

    /**
     * The stream is closed by try-with-resources even if decoding throws; default options decode
     * the image at full size.
     */
    private Bitmap prepareBitmap(String filePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (InputStream in = getAssets().open(filePath)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void showMenuScreen() {
        Handler handler = new Handler();
        if (!bp.isPurchased("full_version")) {
            // Uses the progressDialog field declared further down, so the reward callbacks can
            // dismiss the same spinner later.
            progressDialog = createProgressDialog(this);
            progressDialog.show();
            // Ad path delay: 7000 ms on later launches, but 0 ms right after a successful
            // first-run task, since isFirstRun is still true in memory then.
            int splashDelay = 7000;
            if (isFirstRun) {
                splashDelay = 0;
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    // First earn credits then start action
                    // After finish move on to menu

                    AdsWrapper.loadAdrewardWithAction(SplashActivity.this, new ActionAdRewardListener() {
                        // Success and failure take the same path: open TalkingCatsActivity, finish
                        // the splash so Back does not return to it, and dismiss the spinner shown
                        // since the delay began.
                        @Override
                        public void startActionSuccess(String currency, int amount) {
                            Log.i(SPLASH_TAG, "You earn some credits....");

                            Intent menuIntent = new Intent(SplashActivity.this, TalkingCatsActivity.class);
                            startActivity(menuIntent);
                            finish();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void startActionFailed() {
                            Log.i(SPLASH_TAG, "Failed earn some credits....");

                            Intent menuIntent = new Intent(SplashActivity.this, TalkingCatsActivity.class);
                            startActivity(menuIntent);
                            finish();
                            progressDialog.dismiss();
                        }
                    });
                }
            }, splashDelay);
        } else {
            // Owners of "full_version" skip the ad and reach TalkingCatsActivity after a fixed 3000 ms.
            handler.postDelayed(new Runnable() {
                public void run() {

                    Intent menuIntent = new Intent(SplashActivity.this, TalkingCatsActivity.class);
                    startActivity(menuIntent);
                    finish();
                }
            }, 3000);
        }

    }

    /**
     * Holds the transparent spinner shown while the ad path runs; it stays null for owners of
     * "full_version".
     */
    ProgressDialog progressDialog = null;

    /**
     * Shows the dialog first, ignoring any exception from show, then makes it non-cancelable,
     * clears the window background and swaps in the transparent layout, so only that layout's
     * content is visible.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (Exception e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.transparentprogressdialog);

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task field is null when the first-run branch was skipped; otherwise a task that is
        // still running and not yet cancelled is cancelled, so it does not report to a destroyed
        // activity.
        if (scaleAndCropTask != null) {
            if (!scaleAndCropTask.isCancelled()) {
                if (scaleAndCropTask.isRunning()) {
                    scaleAndCropTask.cancel(true);
                }
            }
        }
        scaleAndCropTask = null;
    }

}
