/*
 * Drives AppRater under Robolectric as an app would. Each init() call counts one launch in the
 * "AppRater" shared preferences, records the hour of day, stores the title and the notification
 * texts, and schedules an hourly alarm. The tests then check the rating dialog, its three buttons
 * and the store intent. They also fire the alarm by hand to start AppRaterService, whose
 * notification depends on the per-hour counts in those preferences and on whether this app's
 * activity is on top. Each call is followed by idling the main looper so that posted dialog work
 * runs before the asserts.
 */
package com.tellato.apprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final String TITLE = "Talking Cats";

    private Activity activity;
    /**
     * This is the file AppRater writes (mode 0 is private), so tests read its counters here and
     * seed first-launch dates and hour counts directly.
     */
    private SharedPreferences prefs;
    /**
     * setLocalTime changes the default zone for the whole JVM, so the original is kept here and
     * restored after every test.
     */
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = activity.getSharedPreferences("AppRater", 0);
        defaultZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    /** As an app calls it from its launching activity. */
    private AppRater init() {
        AppRater rater = new AppRater(activity).setAppTitle(TITLE)
                .setNotifications(new String[]{"Miss your cat?", "Your cat is bored", "Come back"})
                .setLaunchingActivity("application.TalkingCatsActivity").init();
        // Idling runs work that init posted to the main looper, such as showing the dialog, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return rater;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the latest dialog makes getLatestDialog() return null until AppRater shows a
        // new one, which the later assertNull checks depend on.
        ShadowDialog.reset();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Starts AppRaterService as the hourly alarm of AppRaterLauncher does. */
    private void fireHourlyAlarm() {
        // Peeking leaves the alarm scheduled, so the same alarm can be fired again in later loop
        // iterations.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppRaterService.class.getName(), intent.getComponent().getClassName());
        // create() then startCommand() with flags 0 and start id 1 runs onCreate and
        // onStartCommand, as delivery of the alarm would.
        Robolectric.buildService(AppRaterService.class, intent).create().startCommand(0, 1);
    }

    /** Makes the local time about hour:30 by choosing the default time zone. */
    public static void setLocalTime(int hour) {
        // Whole minutes since UTC midnight, because epoch milliseconds carry no zone.
        long minutesOfDay = (System.currentTimeMillis() / 60000L) % 1440;
        // Minutes to add so that the clock reads hour:30, folded into 0..1439. For example, at
        // 14:10 UTC (850) and hour 9, 570 - 850 = -280, which folds to 1160.
        long offset = ((hour * 60 + 30 - minutesOfDay) % 1440 + 1440) % 1440;
        // Values of 720 and above become negative, which keeps the zone within -12:00..+11:59.
        // 1160 becomes -280, giving GMT-04:40, and 14:10 minus 4:40 is 09:30.
        if (offset >= 720) {
            offset -= 1440;
        }
        long abs = Math.abs(offset);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60)));
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void initCountsAndAsksFromTheSeventhLaunchUntilRated() {
        // Read before the launches so that the per-hour key matches the hour AppRater files them
        // under.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (int launch = 1; launch < 7; launch++) {
            assertNotNull(init());
            assertNull("launch " + launch, ShadowDialog.getLatestDialog());
        }
        assertEquals(6, prefs.getLong("launch_count", 0));
        assertEquals(6, prefs.getLong(String.valueOf(hour), 0));
        assertEquals(TITLE, prefs.getString("ApplicationTitle", null));
        assertEquals("Come back", prefs.getString("array_2", null));
        assertTrue(prefs.getLong("date_firstlaunch", 0) > 0);
        // Six inits leave one hourly alarm, so repeated launches do not stack alarms.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms().peekNextScheduledAlarm().interval);

        // The seventh launch is the first to show the dialog.
        init();
        assertTrue(dialog().isShowing());
        ShadowAlertDialog shown = shadowOf(dialog());
        assertEquals("Rate " + TITLE, shown.getTitle().toString());
        assertTrue(shown.getMessage().toString().contains(TITLE));

        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // Once the store has been opened from the dialog, init returns null.
        assertNull(init());
    }

    @Test
    public void thresholdsAndDialogButtons() {
        // the documented usage, with no messages set
        assertNotNull(new AppRater(activity).init());
        long day = 24L * 60 * 60 * 1000;
        // One minute short of three days since first launch, this second launch still shows no
        // dialog.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * day + 60000).apply();
        init();
        assertNull(ShadowDialog.getLatestDialog());

        // At exactly three days the third launch shows the dialog, well before the seventh launch.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * day).apply();
        init();
        // After the negative button the next launch still returns the rater and shows the dialog
        // again.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(init());
        assertTrue(dialog().isShowing());
        // The neutral button opens nothing, and afterwards init returns null with no dialog.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(init());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serviceShowsTheMessagesInOrderAtTheBestHour() {
        // A single launch makes the current hour the only counted one, so every firing below falls
        // at the best hour.
        init();
        // left by an earlier version that shipped five messages
        prefs.edit().putInt("NotificationsCounter", 5).apply();
        String[] shown = new String[4];
        // Each firing replaces notification 0. With the stored counter past the three messages,
        // the first message comes first, then each in turn, and the last one repeats.
        for (int i = 0; i < 4; i++) {
            fireHourlyAlarm();
            Notification notification = notifications().getNotification(0);
            shown[i] = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            assertEquals(TITLE, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        assertEquals(Arrays.asList("Miss your cat?", "Your cat is bored", "Come back", "Come back"), Arrays.asList(shown));
        assertEquals(1, notifications().getAllNotifications().size());

        // The content intent opens a component in this app's package, whose class is a fixed
        // prefix followed by the name given to setLaunchingActivity.
        Intent open = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
        assertEquals(new ComponentName(activity.getPackageName(), "pl.oblevia.talkingcats.application.TalkingCatsActivity"),
                open.getComponent());
    }

    @Test
    public void serviceWaitsForTheBestHourWithTheAppInBackground() {
        setLocalTime(9);
        // init counts one launch at hour 9.
        init();
        // 20 was opened as often as 9: the earlier hour wins the tie.
        prefs.edit().putLong("20", 1).apply();

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // With this app's activity as the top task, the service posts nothing even at the best
        // hour.
        shadowOf(activityManager).setTasks(Arrays.asList(task));
        fireHourlyAlarm();
        assertNull(notifications().getNotification(0));
        shadowOf(activityManager).setTasks(Arrays.<ActivityManager.RunningTaskInfo>asList());

        // At hour 20 the tie still goes to 9, so nothing is posted.
        setLocalTime(20);
        fireHourlyAlarm();
        assertNull(notifications().getNotification(0));

        // Two opens at 20 now beat one at 9, so this firing posts.
        prefs.edit().putLong("20", 2).apply();
        fireHourlyAlarm();
        assertNotNull(notifications().getNotification(0));
    }
}
