/*
 * Prints, and never asserts, what the app does when launched. Before the test, the sample tree is
 * copied into a fresh temporary folder and a LocalBackend is started on that copy and set as the
 * HTTP proxy. launch then runs the launcher activity twice through runSplash, and fires the
 * repeating alarm twice, running NotificationService by hand each time. runSplash idles the main
 * looper, reads SplashActivity's private fields by reflection every 100 ms of real time until the
 * scaling task ends, then reports the toast and the next screen. describe walks each screen's view
 * tree, and every line goes out through say.
 */
package pl.oblevia.talkingcats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import localbackend.LocalBackend;
import pl.oblevia.talkingcats.application.SplashActivity;
import pl.oblevia.talkingcats.application.TalkingCatsActivity;
import pl.oblevia.talkingcats.scaleandcrop.ScaleAndCropTask;
import pl.oblevia.talkingcats.util.NotificationService;

/**
 * Starts the app as its launcher does, not a test of the suite (README: "Start the app"): the
 * local backend stand-in serves the sample data from stubs/localbackend/sample, SplashActivity is
 * launched on a first and on a later run, and what each screen shows is printed until it rests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Static because the class-level setup creates it and the class-level teardown stops it.
     */
    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // This is a relative path, so it resolves against the working directory the tests run in.
        Path sample = Paths.get("stubs/localbackend/sample");
        // The backend gets a copy, so the sample tree itself is never handed to it.
        Path root = Files.createTempDirectory("backend");
        // Try-with-resources closes the directory stream that Files.walk holds open.
        try (Stream<Path> files = Files.walk(sample)) {
            // Files.walk yields a directory before its entries, so each folder is created before
            // the files inside it are copied.
            for (Path p : (Iterable<Path>) files::iterator) {
                // The sample root relativizes to an empty path, so its target is root itself, and
                // createDirectories accepts that existing folder.
                Path target = root.resolve(sample.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        backend = new LocalBackend(root.toFile());
        backend.start();
        // Start, then proxy, all before any activity is built, so the app's requests already have
        // somewhere to go.
        backend.useAsHttpProxy();
        say("backend stand-in on 127.0.0.1:" + backend.port() + " serving " + root);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both runs happen inside this one test, so whatever the first run saves in the app's
        // storage is there for the second.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("== first run: " + launcher.getComponent().getClassName());
        runSplash(launcher);
        say("== later run");
        runSplash(launcher);
        say("== the daily reminder");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The interval is in milliseconds and integer division gives whole hours; a daily interval
        // of 86400000 prints 24.
        say("alarm every " + alarms.peekNextScheduledAlarm().interval / 3600000 + " h, fired twice:");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 2; i++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            // idle(0) runs the work the alarm posted on the main thread, which starts the service.
            idle(0);
            Intent service = shadowOf(app).getNextStartedService();
            // Robolectric only records a started service, so the test builds the IntentService
            // from that intent and runs handleIntent itself.
            Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();
            // Each firing posts under id 1, so this reads the latest notification.
            Notification n = shadowOf(notifications).getNotification(1);
            say("notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
    }

    private void runSplash(Intent launcher) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show("SplashActivity", splash);
        // lastShown holds progress divided by 25, so a line is printed only when a new quarter is
        // reached; 30 and 40 both give 1 and print once.
        int lastShown = -1;
        // At most 600 passes with a 100 ms sleep, so a run is polled for about a minute of real
        // time.
        for (int waited = 0; waited < 600; waited++) {
            idle(0);
            // The fields are read again on every pass, because the activity may set them only
            // after setup.
            ScaleAndCropTask task = (ScaleAndCropTask) field(splash, "scaleAndCropTask");
            ProgressDialog progress = (ProgressDialog) field(splash, "mProgressDialog");
            if (progress != null && progress.getProgress() / 25 != lastShown) {
                lastShown = progress.getProgress() / 25;
                say("progress dialog \"" + shadowOf(progress).getMessage() + "\": " + progress.getProgress() + "%");
            }
            // A null task, as on a run with no scaling work, ends the loop on the first pass.
            if (task == null || !task.isRunning()) {
                break;
            }
            // A real sleep, since moving the looper clock does not advance the background task's
            // own thread.
            Thread.sleep(100);
        }
        idle(0);
        if (ShadowToast.getTextOfLatestToast() != null) {
            say("toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting stops the second run from printing the first run's toast again.
            ShadowToast.reset();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            // Reads the field progressDialog, which is a separate field from the mProgressDialog
            // polled above.
            say("waiting on the splash (" + (field(splash, "progressDialog") != null ? "waiting dialog shown" : "no dialog") + ")");
            // Seven seconds of looper time covers the longest splash wait that SplashActivityTest
            // checks.
            idle(7000);
            next = shadowOf(splash).getNextStartedActivity();
        }
        say("splash finishing: " + splash.isFinishing());
        if (next != null) {
            say("next screen: " + next.getComponent().getClassName());
            Activity nextScreen = Robolectric.buildActivity(TalkingCatsActivity.class, next).setup().get();
            show("TalkingCatsActivity", nextScreen);
        }
    }

    /**
     * With 0 it runs only the tasks already due, without moving the clock.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Object field(Object owner, String name) throws Exception {
        // The field is always looked up on SplashActivity, so the owner must be one; setAccessible
        // lets private fields be read.
        java.lang.reflect.Field f = SplashActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void show(String screen, Activity activity) {
        say(screen + " shows:");
        // Starting at the decor view also lists the window's own frame views.
        describe(activity.getWindow().getDecorView(), "  ");
    }

    private static void describe(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Drawable background = view.getBackground();
        if (background instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) background).getBitmap();
            say(indent + view.getClass().getSimpleName() + " background picture " + b.getWidth() + "x" + b.getHeight());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            say(indent + "text: " + ((TextView) view).getText());
        }
        // Only bitmap drawables are reported, and a drawable holding no bitmap prints none.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            say(indent + "picture " + (b == null ? "none" : b.getWidth() + "x" + b.getHeight()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the listing is flat rather than nested.
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
