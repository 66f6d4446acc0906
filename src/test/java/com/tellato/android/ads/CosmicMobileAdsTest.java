/*
 * Tests the cross-promotion network against the local backend that LocalBackendRule provides.
 * AdsWrapper is initialised with an empty AdsConfig and true, and the first registered network is
 * then taken as a CosmicMobileInterstitial. setUp blocks until that interstitial is available and
 * six banners are cached. Each click test then waits for the backend to store a click record and
 * pairs it with the ACTION_VIEW intent the activity started.
 */
package com.tellato.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellato.android.ads.interstitials.CosmicMobileInterstitial;
import com.tellato.android.ads.nativeads.NativeAds;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.LocalBackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CosmicMobileAdsTest {

    /**
     * Backend path under which a reported click is stored; read returns null until one has
     * arrived.
     */
    private static final String CLICK = "api.crosspromo.example/api/click";

    @Rule
    public final LocalBackendRule backend = new LocalBackendRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private CosmicMobileInterstitial interstitial;

    @Before
    public void initialise() throws Exception {
        AdsWrapper.initialise(activity, new AdsConfig(), true);
        // The cast fails if the first registered network is of another type.
        interstitial = (CosmicMobileInterstitial) AdsWrapper.nets.get(0);
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() {
                // Both conditions matter: the offerwall test shows the interstitial, and the
                // banner and native tests read the cached banners.
                return interstitial.isAvailable() && AdsWrapper.cosmicMobileBanners.size() == 6;
            }
        });
    }

    /** Waits for the stand-in to store a click, and returns it and the link that was opened. */
    private String clickAndOpenedLink() throws Exception {
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() throws Exception {
                return backend.read(CLICK) != null;
            }
        });
        JsonObject click = new JsonParser().parse(backend.read(CLICK)).getAsJsonObject();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return click.get("clickedAppName").getAsString() + " " + click.get("adLocation").getAsString()
                + " " + opened.getDataString();
    }

    @Test
    public void fullScreenListShowsTheOfferwallAndRunsTheActionOnceOnClose() throws Exception {
        assertFalse("a new one has loaded nothing yet", new CosmicMobileInterstitial(activity).show(activity));
        // Slot 0 counts actions and slot 1 exit clicks; an array lets the anonymous listeners
        // change the counts.
        final int[] actions = new int[2];
        assertTrue(interstitial.showWithAction(activity, new ActionAdListener() {
            @Override
            public void startAction() {
                actions[0]++;
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final ListView list = (ListView) dialog.findViewById(R.id.listViewFreeApps);
        LocalBackendRule.waitFor(new LocalBackendRule.Condition() {
            @Override
            public boolean met() {
                // The offerwall list fills asynchronously and is expected to reach four rows.
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        });
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Fish Memory", ((TextView) row.findViewById(R.id.crossAdTitle)).getText().toString());

        // Clicking position 1 reports a click with the location "offerwall".
        list.performItemClick(null, 1, 1);
        assertEquals("com.example.dogpiano offerwall https://play.google.com/store/apps/details?id=com.example.dogpiano",
                clickAndOpenedLink());

        // Back dismisses the dialog and runs the action exactly once.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, actions[0]);
        assertFalse(dialog.isShowing());

        assertTrue(interstitial.showEnd(activity, new EndAdListener() {
            @Override
            public void onClick() {
                actions[1]++;
            }
        }));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exit dialog's close button runs onClick once and dismisses the dialog.
        dialog.findViewById(R.id.buttonCloseAds).performClick();
        assertEquals(1, actions[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bannerShowsACachedAdAndATapReportsTheClick() throws Exception {
        RelativeLayout container = new RelativeLayout(activity);
        AdsWrapper.loadBanner50customParams(activity, container);
        String title = ((TextView) container.findViewById(R.id.bannerTitle)).getText().toString();
        container.findViewById(R.id.bannerClick).performClick();
        // The test does not choose which cached banner shows, so the expected app id is built from
        // its title: spaces removed, lower-cased and prefixed, so a title "A B" gives
        // com.example.ab.
        String app = "com.example." + title.replace(" ", "").toLowerCase();
        assertEquals(app + " native_ads https://play.google.com/store/apps/details?id=" + app, clickAndOpenedLink());
    }

    @Test
    public void nativeFallbacksShowCachedAdsAndATapReportsTheClick() throws Exception {
        LinearLayout template = new LinearLayout(activity);
        AdsWrapper.renderNativeAds(activity, template, NativeHeight.HEIGHT_120);
        // With no ad network configured, three cached cross-promo ads fill the template, and the
        // third one is tapped.
        assertEquals(3, template.getChildCount());
        template.getChildAt(2).performClick();
        assertEquals("com.example.fishmemory native_ads https://play.google.com/store/apps/details?id=com.example.fishmemory",
                clickAndOpenedLink());

        // The stored click is deleted so that the next wait sees only the corner ad's click.
        backend.delete(CLICK);
        RelativeLayout main = new RelativeLayout(activity);
        NativeAds.removeNativeAd(main);
        AdsWrapper.showNativeAd(activity, main);
        ViewGroup ad = (ViewGroup) main.getChildAt(0);
        ad.getChildAt(0).performClick();
        // Only the prefix is checked because the test does not choose which cached ad the corner
        // shows.
        assertTrue(clickAndOpenedLink().startsWith("com.example."));
    }
}
