/*
 * Runs on each start from the hourly alarm that AppRaterLauncher sets, and may post one reminder
 * built from the messages AppRater.storeRetrievedData saved in the "AppRater" preferences. A
 * reminder goes out only while messages remain, the app's package is not on top, and the current
 * hour is the hour with the most recorded launches. Each message sent lowers a stored counter, so
 * the list is shown once, in order, and then stops. The static prefs field is set at the start of
 * onStartCommand, and the helpers below read it.
 */
package com.tellato.apprater;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tellato.android.cm_libs.R;

import java.util.Calendar;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AppRaterService extends Service implements Settings {


    /**
     * Rebuilt on every onStartCommand. isBestRatedHour, showNotification, getNotificationMessage
     * and getNotificationIconId read it, so they must run after it is set.
     */
    private static PrefsHelper prefs;
    /**
     * Number of messages still to show. getNotificationMessage uses it as an index counted from
     * the end and decrements it.
     */
    private int counter;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * We proceed only if there is list of notifications in place.
         */
        prefs = new PrefsHelper("AppRater", getBaseContext());
        int defaultCounter = prefs.getValue("NotificationsArraySize", 0);
        // Until the first notification stores a counter, it starts at the array size, e.g. 3
        // messages give 3. A counter stored for a longer list than now starts again at the size.
        counter = Math.min(prefs.getValue("NotificationsCounter", defaultCounter), defaultCounter);

        // Defaults to true when AppRater has never stored the flag.
        boolean shoNotification = prefs.getValue("show-notifications", true);
        if (shoNotification) {
            boolean NotificationsExpired = counter <= 0;
            boolean goodToGo = prefs.getValue("NotificationsArraySize", 0) > 0;
            String packageName = prefs.getValue("ApplicationPackage", null);

            // A counter of zero and an empty list both mean nothing is sent. For example, 3 stored
            // messages bring the counter to 0 after 3 reminders.
            if (NotificationsExpired == false && goodToGo) {
                if (isApplicationRunning(packageName) == false) {
                    Log.d("AppRater", "Application is not running. Checking current hour..");

                    if (isBestRatedHour()) {
                        Log.d("AppRater", "Current hour is top rated hour");
                        showNotification();
                        Log.d("AppRater", "Notification sent. There is " + counter + " notifications left.");
                    } else {
                        Log.d("AppRater", "Current hour is not a top rated hour. Notification skipped.");
                    }
                } else {
                    Log.d("AppRater", "Application is running. Skipping hour check for notification service..");
                }
            } else {
                Log.d("AppRater", "List of notification messages has expired!");
            }
        }

        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;

    }

    /**
     * Here we check every hour (saved in shared preferences) to determine
     * the best rated hour, i.e. the hour of the day in which the user opened the app most often.
     * <p/>
     * Notifications are shown only in that hour.
     *
     * @return Boolean value.
     */
    private boolean isBestRatedHour() {

        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long rating = 0L;
        /*
        Find best hour from all rated hours or stay in current hour.
         */
        int bestRatedHour = currentHour;

        // Only a strictly higher rating replaces the best hour, so ties keep the earliest hour.
        // With no ratings at all, the current hour wins and the check passes. For example, ratings
        // of 5 at hour 9 and 5 at hour 20 make 9 the best hour.
        for (int i = 0; i < 24; i++) {
            long hourRating = prefs.getLongValue(String.valueOf(i), 0L);
            if (hourRating > rating) {
                rating = hourRating;
                bestRatedHour = i;
            }
        }

        Log.d("AppRater", "AppRater has checked current hour's rating: " +
                "current hour is: " + currentHour + "; best rated hour is: " + bestRatedHour + " with " + rating + " rating points.");

        return currentHour == bestRatedHour;
    }

    /**
     * Show a simple notification message.
     */
    private void showNotification() {

        int resId = getNotificationIconId(getBaseContext());

        String msg = getNotificationMessage();
        String title = prefs.getValue("ApplicationTitle", "ApplicationTitle");
        String packageName = prefs.getValue("ApplicationPackage", null);
        String className = prefs.getValue("ApplicationLaunchingActivity", null);

        Intent intent = new Intent();
        // The stored activity name is taken as relative to the package: package "com.example.app"
        // and "MainActivity" give "com.example.app.MainActivity".
        intent.setComponent(new ComponentName(packageName, packageName + "." + className));
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(resId)
                .setContentIntent(pIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Id 0 is reused, so each reminder replaces the previous one if it is still showing.
            mNotifyMgr.notify(0, builder.build());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Check if application is currently running.
     *
     * @param packageName Package name
     * @return boolean
     */
    @SuppressWarnings("deprecation")
    public boolean isApplicationRunning(String packageName) {

        boolean isActivityFound = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            // Only the top task is read, and the app counts as running if that task's top activity
            // belongs to the package. Any failure, such as a missing permission, yields false.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            if (taskInfo.size() > 0) {
                ComponentName componentInfo = taskInfo.get(0).topActivity;

                if (componentInfo.getPackageName().equals(packageName)) {
                    isActivityFound = true;
                }
            }
        } catch (Exception e) {
            Log.e("ContentValues", "No GET_TASKS permission");
        }
        return isActivityFound;
    }

    private int getNotificationIconId(Context context) {

        int resourceId;

        // Lollipop and newer use the flat icon name, and older versions use the regular one.
        // getIdentifier returns 0 for an unknown name, which falls back to the library's default
        // drawable.
        boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (hasLollipop) {
            String resName = prefs.getValue("FlatIconName", "ic_silhouette");
            resourceId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());


            if (resourceId == 0) {
                resourceId = R.drawable.default_ic_flat;
            }
        } else {
            String resName = prefs.getValue("IconName", "ic_launcher");
            resourceId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
            if (resourceId == 0) {
                resourceId = R.drawable.default_ic;
            }
        }

        return resourceId;
    }

    /**
     * Returns the next notification message and decrements the stored counter.
     *
     * @return String
     */
    private String getNotificationMessage() {

        // Rebuilds the message list from the "array_" keys stored by AppRater.
        int size = prefs.getValue("NotificationsArraySize", 0);
        String[] array = new String[size];

        for (int position = 0; position < size; position++) {
            array[position] = prefs.getValue("array_" + position, null);
        }

        // With size 3, the counter goes 3, 2, 1, reading indexes 0, 1, 2. The new counter is
        // stored so the next alarm continues from there.
        String message = array[size - counter];
        counter--;
        prefs.setValue("NotificationsCounter", counter);

        return message;
    }
}
