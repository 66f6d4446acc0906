/*
 * Exercises push messaging through its services. A token refresh on the instance-ID service
 * subscribes topics and registers a test device once per token. An incoming message on the
 * messaging service is either broadcast at once or scheduled with an alarm for the start of its
 * hourFrom–hourTo window. Results are observed from outside: topics and registrations from the
 * CMMessaging log tag, broadcasts from the application shadow, and alarms from the AlarmManager
 * shadow. CMMessaging's static initialised flag is reset before each test, and the default time
 * zone is restored after, because AppRaterTest.setLocalTime fixes the hour.
 */
package com.tellato.android.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tellato.android.messaging.domain.PushData;
import com.tellato.android.messaging.domain.PushDataParser;
import com.tellato.apprater.AppRaterTest;
import com.tellato.android.messaging.service.CMFirebaseInstanceIDService;
import com.tellato.android.messaging.service.CMFirebaseMessagingService;
import com.tellato.android.messaging.service.DelayedBroadcastService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The package topic; "cats.news" likewise shows up as "cats_news", so dots become underscores.
     */
    private static final String PACKAGE_TOPIC = "pl_oblevia_talkingcats";
    /**
     * Accepts both log phrasings, with or without "custom"; group 1 is the first non-space token
     * after the colon.
     */
    private static final Pattern SUBSCRIBED = Pattern.compile("(?:Subscribed|subscribe) to (?:custom )?topic.*?: ?(\\S+)");

    private Application app;
    private TimeZone defaultZone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        defaultZone = TimeZone.getDefault();
        // CMMessaging keeps static state across tests.
        Field initialised = CMMessaging.class.getDeclaredField("mInitialised");
        initialised.setAccessible(true);
        // Static field, so the instance argument is null; without this, an initialise from an
        // earlier test would carry over.
        initialised.set(null, false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    private void tokenRefresh() {
        Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(CMFirebaseInstanceIDService.class, intent).create().handleIntent();
    }

    private void push(String... keysAndValues) {
        // The from extra names the package topic, as for a topic message.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/" + PACKAGE_TOPIC);
        // Arguments alternate key and value, so their count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildIntentService(CMFirebaseMessagingService.class, intent).create().handleIntent();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> data(Intent broadcast) {
        // The broadcast carries the message data as a serializable map under this key.
        return (Map<String, String>) broadcast.getSerializableExtra("remote_message_data");
    }

    /** The topics that the code logs as subscribed, each once, in order. */
    private static List<String> topics() {
        // LinkedHashSet drops repeats but keeps first-seen order, so a topic subscribed on every
        // refresh is counted once.
        Set<String> topics = new LinkedHashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CMMessaging")) {
            Matcher subscribed = SUBSCRIBED.matcher(item.msg);
            if (subscribed.matches()) {
                topics.add(subscribed.group(1));
            }
        }
        return new ArrayList<>(topics);
    }

    private static int logCount(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CMMessaging")) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void tokenRefreshSubscribesAndRegistersEachTokenOnce() {
        tokenRefresh();
        // Before initialise, a refresh still subscribes the package topic but registers no test
        // device.
        assertEquals(Arrays.asList(PACKAGE_TOPIC), topics());
        assertEquals(0, logCount("Registering new test device"));

        // true marks this run as a test device; the remaining names become extra topics.
        CMMessaging.initialise(app, true, "cats.news", "promo");
        tokenRefresh();
        // The second refresh sees the same token.
        tokenRefresh();

        assertEquals(Arrays.asList(PACKAGE_TOPIC, "cats_news", "promo"), topics());
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("userToken", null));
        // Two refreshes with one token give exactly one registration, and the token is stored
        // under userToken.
        assertEquals(1, logCount("Registering new test device"));
    }

    @Test
    public void messageWithoutWindowIsBroadcastAtOnce() {
        CMMessaging.initialise(app, false);
        push("title", "Meow");

        Intent broadcast = broadcasts().get(0);
        assertEquals("cm_messaging_action", broadcast.getAction());
        // The broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), broadcast.getPackage());
        Map<String, String> expected = new HashMap<>();
        expected.put("title", "Meow");
        assertEquals(expected, data(broadcast));
        // With no window, nothing is scheduled.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void messageIsDroppedWhenNotInitialisedOrEmpty() {
        // Before initialise the message is dropped; after initialise, an empty message is dropped
        // as well.
        push("title", "Meow");
        CMMessaging.initialise(app, false);
        push();

        assertTrue(broadcasts().isEmpty());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void messageInsideWindowIsBroadcastAtOnce() {
        CMMessaging.initialise(app, false);
        AppRaterTest.setLocalTime(10);
        // At hour 10 with window 9 to 10 the message goes out at once, so the hour equal to hourTo
        // still counts as inside.
        push("title", "Meow", "hourFrom", "9", "hourTo", "10");

        assertEquals(1, broadcasts().size());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void messageBeforeWindowWaitsForItsStartToday() {
        CMMessaging.initialise(app, false);
        AppRaterTest.setLocalTime(10);
        push("title", "Purr", "hourFrom", "11", "hourTo", "14");
        // Neither message is in its window yet; the alarm examined below carries the second one,
        // due at 12:00 today.
        push("title", "Meow", "hourFrom", "12", "hourTo", "14");
        assertTrue(broadcasts().isEmpty());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertAlarmAt(alarm, 0, 12);

        // The alarm starts DelayedBroadcastService, which broadcasts the same data.
        Intent delayed = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isService());
        // startCommand runs the service as the alarm's intent would.
        Robolectric.buildService(DelayedBroadcastService.class, delayed).create().startCommand(0, 1);
        Intent broadcast = broadcasts().get(0);
        assertEquals("cm_messaging_action", broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertEquals("Meow", data(broadcast).get("title"));
        assertEquals("12", data(broadcast).get("hourFrom"));
    }

    @Test
    public void messageAfterWindowWaitsForItsStartTomorrow() {
        CMMessaging.initialise(app, false);
        AppRaterTest.setLocalTime(20);
        // 20:00 is past 8 to 19, so the alarm is due at 08:00 the next day.
        push("title", "Meow", "hourFrom", "8", "hourTo", "19");

        assertTrue(broadcasts().isEmpty());
        assertAlarmAt(alarms().getNextScheduledAlarm(), 1, 8);
    }

    private static void assertAlarmAt(ShadowAlarmManager.ScheduledAlarm alarm, int days, int hour) {
        Calendar expected = Calendar.getInstance();
        // Built from the current clock; adding days before setting the hour lets the date roll
        // over month ends.
        expected.add(Calendar.DAY_OF_MONTH, days);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // The alarm may fire up to a second after the exact hour, but never before it.
        long late = alarm.triggerAtTime - expected.getTimeInMillis();
        assertTrue("alarm " + late + " ms from " + expected.getTime(), late >= 0 && late < 1000);
    }

    @Test
    public void chargerResubscribesOnlyWhenInitialised() {
        // Before initialise, the power-connected receiver subscribes nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(topics().isEmpty());

        CMMessaging.initialise(app, false, "cats.news");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // After initialise, connecting a charger resubscribes the package topic and the custom
        // one.
        assertEquals(Arrays.asList(PACKAGE_TOPIC, "cats_news"), topics());
    }

    @Test
    public void parserReadsPayload() {
        Map<String, String> payload = new HashMap<>();
        payload.put("title", "Meow");
        payload.put("body", "New cat");
        payload.put("key", "k1");
        payload.put("thumbnail", "http://img.example/t.png");
        payload.put("hourFrom", "9");
        payload.put("hourTo", "17");
        // Upper-case TRUE still sets prodPush.
        payload.put("testProd", "TRUE");
        payload.put("timestamp", "1500000000000");
        // content is a JSON string parsed into a map of its fields.
        payload.put("content", "{\"url\":\"http://cats.example\",\"mode\":\"full\"}");

        PushData full = new PushDataParser(payload).getValue();
        assertEquals("Meow", full.title);
        assertEquals("New cat", full.body);
        assertEquals("k1", full.key);
        assertEquals("http://img.example/t.png", full.thumbnail);
        assertEquals("9", full.hourFrom);
        assertEquals("17", full.hourTo);
        assertTrue(full.prodPush);
        assertEquals(1500000000000L, full.timeStamp);
        assertEquals("http://cats.example", full.content.get("url"));
        assertEquals("full", full.content.get("mode"));

        // An unparseable timestamp falls back to 0, testProd "yes" to false, and missing content
        // to null.
        payload.put("timestamp", "yesterday");
        payload.put("testProd", "yes");
        payload.remove("content");
        PushData partial = new PushDataParser(payload).getValue();
        assertEquals(0L, partial.timeStamp);
        assertFalse(partial.prodPush);
        assertNull(partial.content);
    }
}
