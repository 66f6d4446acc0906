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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void testDeviceIsAListedAndroidIdAndPackageNameIsTheApps() {
        assertFalse("no ANDROID_ID", CMTools.isCMTestDevice(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertFalse(CMTools.isCMTestDevice(context));
        TestDevices.CM_TEST_DEVICES.add("a1b2c3");
        try {
            assertTrue(CMTools.isCMTestDevice(context));
        } finally {
            TestDevices.CM_TEST_DEVICES.remove("a1b2c3");
        }
        assertEquals("pl.oblevia.talkingcats", CMTools.getApplicationPackageName(context));
    }

    @Test
    public void referralsAndEventsReachTheAnalytics() {
        CMTools.testDownloadRefferal("utm_source=google&utm_campaign=x", context);
        assertEquals(1, logged("Answers").size());
        assertTrue(logged("Answers").get(0).contains("Install Referrals {event=google}"));

        CMTools.testDownloadRefferal("utm_source=CM&utm_campaign=pl.other.app&utm_content=k1", context);
        assertTrue(logged("Answers").get(1).contains("Cross Promo Referrals {event=pl.other.app}"));
        assertTrue(logged("Answers").get(2).contains("Install Referrals {event=CM}"));

        Anayltics.logAppRaterEvent(context, Anayltics.AppRaterDialogClickRate);
        assertTrue(logged("Answers").get(3).contains("App Rater {event=Click rate}"));
        assertTrue(logged("FirebaseAnalytics").get(0).contains("select_content"));
        assertTrue(logged("FirebaseAnalytics").get(0).contains("content_type=Click rate"));
    }
}
