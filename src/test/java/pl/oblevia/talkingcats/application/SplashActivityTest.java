/*
 * Runs SplashActivity under Robolectric with native graphics on a 320x480 mdpi screen. The
 * preference "1_0_0_0" separates the cases: when it is missing or true, the run is a first run
 * that starts scaleAndCropTask; when it is false, the run is a later one. First-run tests block on
 * the task and then flush the main looper before checking the dialog, toast, flag and files.
 * Later-run tests advance the looper clock in two steps on either side of the expected wait, to
 * fix when TalkingCatsActivity is started.
 */
package pl.oblevia.talkingcats.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellato.android.ads.AdsConfig;
import com.tellato.android.ads.AdsWrapper;
import com.tellato.android.ads.AdsWrapperTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import pl.oblevia.talkingcats.R;
import pl.oblevia.talkingcats.scaleandcrop.ScaleAndCropConsts;

/** The app from its launcher screen: first run, later runs unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SplashActivityTest {

    /**
     * These are the default preferences of the same application the activity uses, so values
     * committed before building it are what the activity reads.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** AdsWrapper keeps its networks in statics, which outlive a test: start each test uninitialised. */
    @Before
    public void resetAds() throws Exception {
        AdsWrapperTest.reset();
    }

    /** Runs the main thread for a while. Starting the splash moves the clock some ms itself. */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertOpensTalkingCats(SplashActivity splash) {
        // If the splash started nothing, next is null and getComponent throws, which fails the
        // test.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TalkingCatsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunPreparesEveryFrameForTheScreenThenGoesOnAtOnce() throws Exception {
        // The preferences are empty here, so the missing flag makes this a first run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(R.id.rlSplashActivity).getBackground() instanceof BitmapDrawable);
        assertTrue(splash.mProgressDialog.isShowing());

        // get blocks the test thread until the background work ends, throwing TimeoutException
        // after 120 s. The idle that follows runs the completion work posted to the main thread,
        // so the dialog and toast are checked only after that.
        splash.scaleAndCropTask.get(120, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, splash.mProgressDialog.getProgress());
        assertFalse(splash.mProgressDialog.isShowing());
        assertEquals(splash.getString(R.string.app_files_scaleandcrop_finished), ShadowToast.getTextOfLatestToast());
        // The default of true stands for a missing key, so reading false proves the flag was
        // written.
        assertFalse(prefs.getBoolean("1_0_0_0", true));
        for (String name : ScaleAndCropConsts.filesToScaleAndCrop) {
            assertTrue(name, splash.getFileStreamPath(name).exists());
        }
        // 320x480 takes 365x488 cut 19/26/0/8; the 400x200 picture is only scaled, by the same factors
        Bitmap frame = BitmapFactory.decodeFile(splash.getFileStreamPath("1.jpg").getPath());
        assertEquals(320, frame.getWidth());
        assertEquals(480, frame.getHeight());
        Bitmap caption = BitmapFactory.decodeFile(splash.getFileStreamPath("cap1.png").getPath());
        assertEquals(182, caption.getWidth());
        assertEquals(76, caption.getHeight());
        for (String placeholder : new String[] {"none.png", "none1.png"}) {
            Bitmap picture = BitmapFactory.decodeFile(splash.getFileStreamPath(placeholder).getPath());
            // An alpha of 0xFF at the centre means the placeholder came out opaque there.
            assertEquals(placeholder, 0xFF, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
        }

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TalkingCatsActivity.class.getName(), next.getComponent().getClassName());
        TalkingCatsActivity cats = Robolectric.buildActivity(TalkingCatsActivity.class, next).setup().get();
        // The first child of the content view is the ImageView, and its 320-wide bitmap is the
        // frame prepared above.
        ImageView shown = (ImageView) ((ViewGroup) cats.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(320, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void firstRunThatCannotWriteAFrameReportsTheProblemAndRunsAgainNextTime() throws Exception {
        // A folder left under a frame's name can be neither removed nor written over.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.jpg/kept").mkdirs());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        splash.scaleAndCropTask.get(120, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The progress dialog is closed on failure as well.
        assertFalse(splash.mProgressDialog.isShowing());
        assertEquals(splash.getString(R.string.app_files_scaleandcrop_problem), ShadowToast.getTextOfLatestToast());
        // The flag is still true, so the next launch does the scaling work again.
        assertTrue(prefs.getBoolean("1_0_0_0", true));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterRunUnpaidWaitsSevenSecondsThenOpensTalkingCatsWithNoRewardNetwork() {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        prefs.edit().putBoolean("1_0_0_0", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A later run never creates the scaling task.
        assertNull(splash.scaleAndCropTask);

        // 6900 ms then 100 ms brackets the seven-second wait: nothing is started at 6.9 s, and the
        // next screen is started by 7.0 s.
        idle(6900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertOpensTalkingCats(splash);
    }

    @Test
    public void laterRunUnpaidShowsTheRewardAdOfAnInitialisedNetwork() {
        prefs.edit().putBoolean("1_0_0_0", false).commit();
        Bundle metaData = new Bundle();
        metaData.putString("applovin.sdk.key", "test-key");
        // The key goes into the application's meta-data before the ads network is initialised.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
        AdsWrapper.initialise(Robolectric.buildActivity(Activity.class).setup().get(),
                new AdsConfig().applovin(1, 0), false);
        // Running the posted callbacks lets the network finish loading before the splash starts.
        shadowOf(Looper.getMainLooper()).idle();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(7000);
        // Exactly one "Splash" log line, carrying the reward message, shows the reward ad was
        // played once.
        assertEquals(1, ShadowLog.getLogsForTag("Splash").size());
        assertEquals("You earn some credits....", ShadowLog.getLogsForTag("Splash").get(0).msg);
        assertOpensTalkingCats(splash);
    }

    @Test
    public void laterRunPaidOpensTalkingCatsAfterThreeSecondsWithNoAd() {
        // The billing library's own cache, as the store would have left it after the purchase.
        prefs.edit().putBoolean("1_0_0_0", false)
                .putString("pl.oblevia.talkingcats_preferences.products.cache.v2_6",
                        "full_version>>>>>{\"productId\":\"full_version\"}")
                .commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The same bracketing as above, set on three seconds.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertOpensTalkingCats(splash);
        // No dialog of any kind was shown during a paid run.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
