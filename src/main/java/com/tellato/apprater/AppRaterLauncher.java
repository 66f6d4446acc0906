package com.tellato.apprater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * This class launches the service that shows notifications based on hours of the user activity.
 */
@SuppressWarnings("WeakerAccess")
public class AppRaterLauncher implements Settings {

    /**
     * Static and overwritten by each launch, stop or isRunning call.
     */
    public static PendingIntent mAlarmSender;
    private boolean mRunning = false;

    /**
     * Launches a background AppRaterService
     *
     * @param context Current context
     */
    public void launch(Context context) {
        // Request code 0 and this intent make the same PendingIntent that isRunning and stop look
        // up.
        mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, AppRaterService.class), 0);

        // First run is immediate, then one every 3,600,000 ms (one hour).
        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Schedule the alarm
        // Set time efficiency by waking up every hour
        // Elapsed time since boot, waking the device; alarms do not survive a reboot.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_HOUR, mAlarmSender);
        mRunning = true;
        Log.d("AppRater", "AppRater notification service is running");
    }

    /**
     * Stops the background AppRaterService
     * @param context Current context
     */
    public void stop(Context context) {
        mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, AppRaterService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling the PendingIntent makes the FLAG_NO_CREATE lookup return null, so isRunning
        // then reports false.
        mAlarmSender.cancel();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mAlarmSender);
        mRunning = false;
        Log.d("AppRater", "AppRater notification service is stopped");
    }

    /**
     * Indicates whether the service is running or not
     * @param context Current context
     * @return boolean
     */
    public boolean isRunning(Context context) {
        // The PendingIntent's existence stands for "running"; FLAG_NO_CREATE never creates one.
        mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, AppRaterService.class), PendingIntent.FLAG_NO_CREATE);
        mRunning = (mAlarmSender != null);
        return mRunning;
    }
}
