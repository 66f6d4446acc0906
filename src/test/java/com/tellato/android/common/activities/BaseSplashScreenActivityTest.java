/*
 * Runs the splash screen through its lifecycle once per logo type. Each pass checks that the logo
 * view carries the fade-in animation and the matching drawable, that the main activity is started
 * once, and which tag container reaches TagManagerWrapper. Data-layer events sent before any
 * container is set leave no DataLayer log, and events sent after the loop are logged in call
 * order. The test therefore relies on the loop having installed a container first. The Splash
 * subclass reads its logo and container resource from the launching intent and counts
 * startMainActivity calls instead of launching anything.
 */
package com.tellato.android.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.LogoType;
import com.tellato.android.common.gtm.TagManagerWrapper;
import com.tellato.android.common.gtm.analytics.EventTrackingWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseSplashScreenActivityTest {

    /** An app's splash: calls the overload with the logo and default container from its intent. */
    public static class Splash extends BaseSplashScreenActivity {
        /**
         * Counts startMainActivity calls; each loop pass builds a fresh activity, so the count
         * must be exactly 1 after idling.
         */
        int started;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            // A missing "res" extra gives 0, which the loop passes for every type but MAIN; that
            // yields a holder whose status is not a success and whose strings are empty.
            onCreate(savedInstanceState, "GTM-TEST", getIntent().getIntExtra("res", 0),
                    (LogoType) getIntent().getSerializableExtra("logo"));
        }

        @Override
        protected void startMainActivity() {
            started++;
        }
    }

    @Before
    public void noContainerYet() {
        // The wrapper's holder is static, so clearing it before each test makes the first events
        // find no container.
        TagManagerWrapper.setContainerHolder(null);
    }

    @Test
    public void logoFadesInContainerReachesWrapperMainStartsOnceThenEventsArePushed() {
        // With no container yet, neither event may produce a DataLayer log entry.
        EventTrackingWrapper.sendScreen("Too early");
        EventTrackingWrapper.sendEventFunctionalityButtonClick("Too early");
        assertTrue(ShadowLog.getLogsForTag("DataLayer").isEmpty());

        // One drawable per LogoType, looked up by ordinal, so this order must follow the enum's
        // declaration order.
        int[] logos = {R.drawable.cm, R.drawable.cm_entertainment, R.drawable.cm_games, R.drawable.cm_wallpapers};
        for (LogoType type : LogoType.values()) {
            // Only MAIN names a default container resource that exists.
            int res = type == LogoType.MAIN ? R.raw.gtm_default_container : 0;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Splash.class)
                    .putExtra("logo", type).putExtra("res", res);
            ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class, intent).create();
            Splash splash = controller.get();
            ImageView logo = (ImageView) splash.findViewById(R.id.imageViewCMLogo);
            // The animation is attached during create, before start, and lasts 1000 ms.
            assertSame(splash.fadeIn, logo.getAnimation());
            assertEquals(1000, splash.fadeIn.getDuration());
            controller.start().resume().visible();
            // Idling the main looper runs posted work: the animation starts and startMainActivity
            // is called.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.fadeIn.hasStarted());
            assertEquals(type.name(), logos[type.ordinal()], shadowOf(logo.getDrawable()).getCreatedFromResId());
            assertEquals(1, splash.started);
            ContainerHolder holder = TagManagerWrapper.getContainerHolder();
            // Only MAIN loads a real default container, so only its holder reports success and
            // returns "30" for the ad key; the other types give an empty string.
            assertEquals(type == LogoType.MAIN, holder.getStatus().isSuccess());
            assertEquals(type == LogoType.MAIN ? "30" : "", holder.getContainer().getString("cc-ads-fre-fb"));
        }

        // A holder is now set, so each of these four events is logged, in call order.
        EventTrackingWrapper.sendScreen("Menu");
        EventTrackingWrapper.sendEventFunctionalityButtonClick("Play");
        EventTrackingWrapper.sendEventAdOurButtonClick("promo");
        EventTrackingWrapper.sendEventAdExternalView("fb", 3);
        List<ShadowLog.LogItem> pushes = ShadowLog.getLogsForTag("DataLayer");
        assertEquals(4, pushes.size());
        assertEquals("push: {event=openScreen, screenName=Menu}", pushes.get(0).msg);
        assertEquals("push: {event=sendEvent, eventAction=ButtonClicked, eventCategory=Functionality, eventLabel=Play}",
                pushes.get(1).msg);
        assertEquals("push: {event=sendEvent, eventAction=Click, eventCategory=AdsOurButton, eventLabel=promo}",
                pushes.get(2).msg);
        // An external ad view adds its count as eventValue, which the other three events do not
        // carry.
        assertEquals("push: {event=sendEvent, eventAction=View, eventCategory=AdsExternal, eventLabel=fb, eventValue=3}",
                pushes.get(3).msg);
    }
}
