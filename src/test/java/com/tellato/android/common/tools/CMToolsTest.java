/*
 * Checks that CMTools treats a device as a test device only once its ANDROID_ID is in
 * TestDevices.CM_TEST_DEVICES, that it reports the app's package name, and that an app-rater event
 * is logged under both the Answers and FirebaseAnalytics tags.
 */
package com.tellato.android.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.tellato.android.ads.TestDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CMToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void testDeviceIsAListedAndroidIdAndPackageNameIsTheApps() {
        // With no ANDROID_ID stored, the check is false.
        assertFalse("no ANDROID_ID", CMTools.isCMTestDevice(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // An id that is stored but not listed is still not a test device.
        assertFalse(CMTools.isCMTestDevice(context));
        // The list is static and shared, so the id is removed in finally to keep it out of other
        // tests even if the assertion fails.
        TestDevices.CM_TEST_DEVICES.add("a1b2c3");
        try {
            assertTrue(CMTools.isCMTestDevice(context));
        } finally {
            TestDevices.CM_TEST_DEVICES.remove("a1b2c3");
        }
        assertEquals("pl.oblevia.talkingcats", CMTools.getApplicationPackageName(context));
    }

    @Test
    public void appRaterEventsReachBothAnalytics() {
        Anayltics.logAppRaterEvent(context, Anayltics.AppRaterDialogClickRate);
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.contains("App Rater {event=Click rate}"));
        // The Firebase log shows a select_content event with the clicked option as content_type.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("select_content"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("content_type=Click rate"));
    }
}
