/*
 * Sets the daily alarm once, then fires it eight times. After each firing it runs the
 * NotificationService that the alarm started, and checks that the notification under id 1 carries
 * message1 to message7 in turn, then message1 again.
 */
package pl.oblevia.talkingcats.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.oblevia.talkingcats.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationsBrodcastReceiverTest {

    /**
     * The order matters, because day % 7 picks the expected text from this array.
     */
    private static final int[] MESSAGES = {R.string.message1, R.string.message2, R.string.message3,
            R.string.message4, R.string.message5, R.string.message6, R.string.message7};

    @Test
    public void theDailyAlarmPostsMessageOneToSevenThenOneAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The alarm must be set before the shadow can peek at it.
        NotificationsBrodcastReceiver.SetAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        for (int day = 0; day < 8; day++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            alarms.fireAlarm(alarm);
            // Idling delivers the alarm's broadcast, which starts the service.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records started services, so the test creates the service and runs
            // handleIntent itself.
            Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();

            Notification posted = shadowOf(notifications).getNotification(1);
            // On day 7 the index wraps to 0, so message1 shows again.
            assertEquals(app.getString(MESSAGES[day % 7]), shadowOf(posted).getContentText());
        }
    }
}
