package com.tellato.android.messaging.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.tellato.android.messaging.CMMessaging;
import com.tellato.android.messaging.Const;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Delivers FCM data payloads as a package-local broadcast, either now or at the start of an hour
 * window.
 */
public class CMFirebaseMessagingService extends FirebaseMessagingService implements Const {

    /**
     * Called when a message is received.
     * <p>
     * Broadcasts the received FCM data to the app with the "cm_messaging_action" action,
     * either right away or delayed until the hour given in "hourFrom".
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("CMMessaging", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("CMMessaging", "Message data payload: " + remoteMessage.getData());

            if (CMMessaging.isInitialised()) {

                // Copied into a HashMap so it goes in as a Serializable extra, which
                // DelayedBroadcastService reads back with getSerializableExtra.
                HashMap<String, String> messageData = new HashMap<>(remoteMessage.getData());
                // -1 means the hour is missing or not a number
                int hourFrom;

                try {
                    // parseInt(null) throws too, so a missing hour also becomes -1.
                    hourFrom = Integer.parseInt(messageData.get("hourFrom"));
                } catch (Exception e) {
                    e.printStackTrace();
                    hourFrom = -1;
                }

                int hourTo;

                try {
                    hourTo = Integer.parseInt(messageData.get("hourTo"));
                } catch (Exception e) {
                    e.printStackTrace();
                    hourTo = -1;
                }

                Intent intent = new Intent("cm_messaging_action");
                // Limits delivery to receivers in this app.
                intent.setPackage(getPackageName());
                intent.putExtra("remote_message_data", messageData);

                Intent intentDelayed = new Intent(this, DelayedBroadcastService.class);
                intentDelayed.putExtra("remote_message_data", messageData);

                // The window applies only when both hours parse to values of 0 or more; otherwise
                // delivery is immediate.
                if (hourFrom >= 0 && hourTo >= 0) {
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                    Log.d("CMMessaging", "expected hours from " + hourFrom + " to " + hourTo);

                    // Both ends inclusive: for 9 to 17, 17:45 still delivers now. With hourFrom
                    // above hourTo no hour matches, so delivery is always delayed to hourFrom.
                    if (hour >= hourFrom && hour <= hourTo) {
                        sendBroadcast(intent);
                    } else if (hour < hourFrom) {
                        sendBroadcastWithDelay(intentDelayed, false, hourFrom);
                    } else if (hour > hourTo) {
                        sendBroadcastWithDelay(intentDelayed, true, hourFrom);
                    }
                } else {
                    sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Schedules the intent for hourFrom:00:00 today or tomorrow in local time.
     */
    private void sendBroadcastWithDelay(Intent intent, boolean tomorrow, int hourFrom) {

        Calendar alarmTime = Calendar.getInstance();
        int year = alarmTime.get(Calendar.YEAR);
        int month = alarmTime.get(Calendar.MONTH);
        int day = alarmTime.get(Calendar.DAY_OF_MONTH);

        if (tomorrow) {
            // Calendar is lenient by default, so day 32 rolls into the next month, e.g. Jan 31
            // becomes Feb 1.
            day++;
        }

        alarmTime.set(year, month, day, hourFrom, 0, 0);

        Log.d("CMMessaging", "Alarm set on: " + alarmTime.getTime());

        // Request code 0 gives every delayed message the same PendingIntent: setting it again
        // replaces the earlier alarm, and FLAG_UPDATE_CURRENT carries the newest message's data.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP follows wall-clock time and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
    }
}
