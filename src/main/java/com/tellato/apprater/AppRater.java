package com.tellato.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.Anayltics;

import java.util.Calendar;

/**
 * Usage: new AppRater(this).init()
 */
public class AppRater implements Settings {

    /**
     * Keys in the "AppRater" preferences file, which PrefsHelper and AppRaterService also use.
     */
    private final static String DONT_SHOW = "dontshowagain";
    private final static String LAUNCH_COUNT = "launch_count";
    private final static String FIRST_LAUNCH = "date_firstlaunch";

    /**
     * Static fields are shared by all instances; the last constructor or setter call wins.
     */
    private static String mAppTitle = "YOUR-APPLICATION-TITLE";
    private int daysUntilPrompt = 3;
    private int launchesUntilPrompt = 7;
    private Context mContext;
    private static String mAppPackageName;
    private static String mLaunchingActivity;
    private String mIconResourceName = "ic_nauncher";
    private String mFlatIconResourceName = "ic_silhouette";
    /**
     * Empty until setNotifications is called, so init stores no messages and the service sends none.
     */
    private String[] mNotifications = new String[0];
    private boolean showRateDialg = true;
    private boolean showNotifications = true;

    /**
     * Default constructor
     *
     * @param context Current context.
     */
    public AppRater(Context context) {
        mContext = context;
        mAppPackageName = context.getPackageName();
    }

    /**
     * Main initializer of Application Rater
     *
     * @return Current Application Rater instance, or null if the user chose not to be asked again.
     */
    public AppRater init() {
        // These run before the DONT_SHOW check, so hour counting and the service continue after
        // the user opts out.
        this.storeRetrievedData();
        this.rateCurrentHour();
        this.initializeAppRaterService();

        SharedPreferences prefs = mContext.getSharedPreferences("AppRater", Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            // Callers chaining on init must handle null.
            return null;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        editor.putLong(LAUNCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // 0 means the first launch has not been recorded yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(FIRST_LAUNCH, date_firstLaunch);
        }

        // Wait at least n days or m launches before opening dialog
        boolean launch = launch_count >= launchesUntilPrompt;
        // With 3 days the wait is 3 * 86,400,000 = 259,200,000 ms; 24L keeps the product in long.
        Boolean shouldShowRateApp = System.currentTimeMillis() >= date_firstLaunch + (daysUntilPrompt * 24L * 60 * 60 * 1000);
        // Either threshold is enough, and the count never resets, so once it passes the dialog
        // shows on every init until DONT_SHOW is set.
        if (this.showRateDialg && (launch || shouldShowRateApp)) {
            // The buttons keep this editor and commit DONT_SHOW later, after the apply below.
            showRateDialog(mContext, editor);
        }

        editor.apply();
        return this;
    }

    /**
     * This method retrieves required data from developer's settings
     * and puts it in shared preferences to allow other classes to
     * access it if needed.
     */
    private void storeRetrievedData() {
        // Persists settings so AppRaterService can read them without this instance.
        PrefsHelper prefs = new PrefsHelper("AppRater", mContext);

        prefs.setValue("ApplicationTitle", mAppTitle);
        prefs.setValue("IconName", mIconResourceName);
        prefs.setValue("FlatIconName", mFlatIconResourceName);
        prefs.setValue("ApplicationPackage", mAppPackageName);
        prefs.setValue("ApplicationLaunchingActivity", mLaunchingActivity);
        prefs.setValue("show-rate-dialog", this.showRateDialg);
        prefs.setValue("show-notifications", this.showNotifications);
        // Messages go under "array_0".."array_{n-1}"; the size bounds all reads, so leftover
        // higher entries are ignored.
        prefs.setValue("NotificationsArraySize", mNotifications.length);

        for (int position = 0; position < mNotifications.length; position++) {
            prefs.setValue("array_" + position, mNotifications[position]);
        }
    }

    /**
     * This method launches a background AppRaterService
     */
    private void initializeAppRaterService() {
        // Started even when the rate dialog is turned off.
        if (this.showNotifications) {
            AppRaterLauncher appRaterLauncher = new AppRaterLauncher();

            if (!appRaterLauncher.isRunning(mContext)) {
                appRaterLauncher.launch(mContext);
            }
        }
    }

    /**
     * Indicates that the rate dialog must be shown.
     * @param mContext Current context.
     * @param editor Shared preferences editor
     * @return Current Application Rater instance.
     */
    public AppRater showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.dialog_text, mAppTitle));
        builder.setTitle(mContext.getResources().getString(R.string.rate) + " " + mAppTitle);
        builder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // clicked no

                dialog.dismiss();

                // "No" leaves DONT_SHOW unset, so the dialog comes back on the next init.
                Anayltics.logAppRaterEvent(mContext, Anayltics.AppRaterDialogClickNo);

            }
        });

        builder.setNeutralButton(mContext.getResources().getString(R.string.dontask), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                if (editor != null) {
                    editor.putBoolean(DONT_SHOW, true);
                    editor.commit();
                }

                Anayltics.logAppRaterEvent(mContext, Anayltics.AppRaterDialogClickDismiss);

                // clicked dont remind me
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(mContext.getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                // clicked rate button
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAppPackageName)));
                } catch (Exception e) {
                    Log.e(mAppPackageName, "Failed to start activity");
                }

                dialog.dismiss();
                Anayltics.logAppRaterEvent(mContext, Anayltics.AppRaterDialogClickRate);

                // Set even when the store could not be opened.
                if (editor != null) {
                    editor.putBoolean(DONT_SHOW, true);
                    editor.commit();
                }
            }
        });

        // getIdentifier returns 0 when no drawable has that name.
        builder.setIcon(getIconResourceId(mContext, mIconResourceName));

        final AlertDialog dialog = builder.create();
        try {
            Anayltics.logAppRaterEvent(mContext, Anayltics.ShowAppRaterDialog);
            // show() can throw when the context cannot host a window; that is only logged.
            dialog.show();
        } catch (Exception e) {
            Log.e(mAppPackageName, "Couldn't show App Rater dialog");
        }

        return this;
    }

    /**
     * Return an integer for a specified icon name
     *
     * @param context current context.
     * @param icon    Name of the icon.
     * @return integer
     */
    private int getIconResourceId(Context context, String icon) {
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    /**
     * Here we store how often current hour of the day was in foreground.
     * It's used to find best hours to show notifications.
     */
    private void rateCurrentHour() {

        // Bumps the counter stored under key "0".."23" for the current hour, e.g. an init at 14:30
        // increments "14".
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String hour = String.valueOf(currentHour);

        PrefsHelper prefsHelper = new PrefsHelper("AppRater", mContext);
        long rating = prefsHelper.getLongValue(hour, 0L);
        prefsHelper.setValue(hour, ++rating);
    }

    /**
     * Optional
     * Minimum of days until prompt dialog.
     * @param minDays Integer.
     * @return Current Application Rater instance.
     */
    public AppRater setMinDays(int minDays) {
        // Setters take effect only when called before init.
        daysUntilPrompt = minDays;
        return this;
    }

    /**
     * Optional
     * Minimum of launch count until prompt dialog.
     * @param minLaunches Integer.
     * @return Current Application Rater instance.
     */
    public AppRater setMinLaunches(int minLaunches) {
        launchesUntilPrompt = minLaunches;
        return this;
    }

    /**
     * Required
     * Application title.
     * @param appTitle String.
     * @return Current Application Rater instance.
     */
    public AppRater setAppTitle(String appTitle) {
        // Static, so this title is used by every instance.
        mAppTitle = appTitle;
        return this;
    }

    /**
     * Optional
     * Indicates whether to show a rate dialog.
     * @param showRateDialog Boolean value.
     * @return Current Application Rater instance.
     */
    public AppRater setShowRateDialog(boolean showRateDialog) {
        this.showRateDialg = showRateDialog;
        return this;
    }

    /**
     * Optional
     * Indicates whether to show application's notification.
     * @param showNotifications boolean value.
     * @return Current Application Rater instance.
     */
    public AppRater setShowNotifications(boolean showNotifications) {
        this.showNotifications = showNotifications;
        return this;
    }

    /**
     * Optional
     * Set a different icon. Note: Has effect if notifications are set.
     * @param drawableName Name of a drawable resource.
     * @return Current Application Rater instance.
     */
    public AppRater setIconResource(String drawableName) {
        mIconResourceName = drawableName;
        return this;
    }


    /**
     * Optional
     * Set a different (flat) icon for lollipop and higher API versions. Note: Has effect if notifications are set.
     * @param drawableName Name of a drawable resource.
     * @return Current Application Rater instance.
     */
    public AppRater setFlatIconResource(String drawableName) {
        mFlatIconResourceName = drawableName;
        return this;
    }

    /**
     * Reminder messages / strings array to be used for notifications.
     * @param stringResourceArray Array of strings
     * @return Current Application Rater instance.
     */
    public AppRater setNotifications(String[] stringResourceArray) {
        // Only read at init; later changes to the array are not persisted.
        mNotifications = stringResourceArray;
        return this;
    }

    /**
     * Required
     * Activity that launches the application to be used by notifications.
     * @param activityName Activity name
     * @return Current Application Rater instance.
     */
    public AppRater setLaunchingActivity(String activityName) {
        mLaunchingActivity = activityName;
        return this;
    }
}
