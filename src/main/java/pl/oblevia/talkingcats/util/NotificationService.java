/*
 * Each intent handled posts one notification whose text comes from string resources named message1
 * to message7. A counter stored in default shared preferences picks the next one and is saved
 * before the notification is built, so the messages cycle across launches. Tapping the
 * notification opens SplashActivity and dismisses it, and the fixed id makes each new notification
 * replace the last.
 */
package pl.oblevia.talkingcats.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import pl.oblevia.talkingcats.R;
import pl.oblevia.talkingcats.application.SplashActivity;

/**
 * Shows a notification with the next message from a rotating set of string resources
 */
public class NotificationService extends IntentService {

	public static final String KEY_COUNT = "notificationCount";
    private int currentCount;
	/**
	 * Number of message resources in the cycle; it must match the resources that exist.
	 */
	int maxValue = 7;

    public NotificationService() {
        super("NotificationService");
    }

    //implement onHandleIntent method
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "I've been launched!");
        showNotification();
    }

    private void showNotification() {

    	String message;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    	currentCount = preferences.getInt(KEY_COUNT, 0);

		// Maps the stored count into 1..maxValue: 0 on first run gives 1, and 7 gives 7 % 7 + 1 =
		// 1, starting the cycle again.
		int newCount = currentCount % maxValue + 1;

    	message = getStringResourceByName(getApplicationContext(), "message"+String.valueOf(newCount));

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_COUNT, newCount);
		// commit writes synchronously, which is acceptable here because onHandleIntent runs on the
		// service's worker thread.
		editor.commit();

    	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,  new Intent(getBaseContext(), SplashActivity.class), 0);

    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(""+message);

    	mBuilder.setContentIntent(contentIntent);
    	mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setAutoCancel(true);

    	NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    	// Always uses id 1, so only one such notification is shown at a time.
    	mNotificationManager.notify(1, mBuilder.build());
    }


	private String getStringResourceByName(Context context, String name) {
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no string of that name exists, and getString then throws
		// Resources.NotFoundException.
		int resId = context.getResources().getIdentifier(name, "string", packageName);
		return context.getString(resId);
	}

}
