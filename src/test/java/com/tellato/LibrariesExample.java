/*
 * Runs a sample app in Robolectric against the backend started by StartApp and prints one line per
 * library result, prefixed with [libraries]. run first builds the splash activity, whose container
 * callback initialises the ads that commonAndAds waits for. It then goes through messaging, the
 * app rater and the gallery in turn, each reusing that activity. Results arrive asynchronously, so
 * each step either drains the main looper with idle or polls with LocalBackendRule.waitFor before
 * reading views or callbacks.
 */
package com.tellato;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellato.android.ads.AdsWrapper;
import com.tellato.android.ads.interstitials.ShowInterstital;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.LogoType;
import com.tellato.android.common.activities.BaseSplashScreenActivity;
import com.tellato.android.common.gtm.TagManagerWrapper;
import com.tellato.android.common.gtm.analytics.EventTrackingWrapper;
import com.tellato.android.crosspromo.LocalBackendRule;
import com.tellato.android.messaging.CMMessaging;
import com.tellato.android.messaging.domain.PushData;
import com.tellato.android.messaging.domain.PushDataParser;
import com.tellato.android.messaging.service.CMFirebaseMessagingService;
import com.tellato.apprater.AppRater;
import com.tellato.gallery_library.PublicGallery;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.oblevia.talkingcats.StartApp;

/**
 * Plays an app that calls the libraries, not a test of the suite (README: "Use the libraries"):
 * the local backend stand-in serves the sample data as for StartApp, and one line is printed for
 * each result that a library gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesExample {

    /** The app's splash: the logo and the default container, then the ads set up from it. */
    public static class AppSplash extends BaseSplashScreenActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before the base class's onCreate runs, so any views it builds use this theme.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            onCreate(savedInstanceState, "GTM-EXAMPLE", R.raw.gtm_default_container, LogoType.MAIN);
        }

        @Override
        protected void startMainActivity() {
            // Instead of opening another screen, this override reports the container status and
            // initialises the ads from that container.
            say("common: container loaded, success " + TagManagerWrapper.getContainerHolder().getStatus().isSuccess());
            AdsWrapper.initialise(this, TagManagerWrapper.getContainerHolder().getContainer());
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, so every step of run talks to the same backend until
        // stopBackend.
        StartApp.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        StartApp.stopBackend();
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the splash's onCreate
        // has already run when this returns.
        AppSplash app = Robolectric.buildActivity(AppSplash.class).setup().get();
        commonAndAds(app);
        messaging();
        appRater(app);
        publicGallery(app);
    }

    private void commonAndAds(AppSplash app) throws Exception {
        // The ads are set up asynchronously; waiting for the first network to be available keeps
        // the interstitial below from running before any network exists.
        LocalBackendRule.waitFor(() -> !AdsWrapper.nets.isEmpty() && AdsWrapper.nets.get(0).isAvailable());
        for (ShowInterstital net : AdsWrapper.nets) {
            say("ads: network " + net.getClass().getSimpleName());
        }
        AdsWrapper.loadInterstitialWithAction(app, () -> say("ads: the action ran"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shown.findViewById(R.id.listViewFreeApps);
        // The interstitial's list gets its adapter later than the dialog appears, hence this wait
        // before reading rows.
        LocalBackendRule.waitFor(() -> list.getAdapter() != null);
        ListAdapter apps = list.getAdapter();
        // getView with a null convertView builds a fresh row for each position, which is enough to
        // read each title.
        for (int i = 0; i < apps.getCount(); i++) {
            say("ads: interstitial lists " + ((TextView) apps.getView(i, null, list).findViewById(R.id.crossAdTitle)).getText());
        }
        // Sends a back key press to the dialog, as a user leaving the interstitial would, before
        // the banner step.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        RelativeLayout banner = new RelativeLayout(app);
        ((ViewGroup) app.findViewById(android.R.id.content)).addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        AdsWrapper.loadBanner50(app, banner);
        idle();
        say("ads: banner " + banner.getLayoutParams().height + " px high shows \"" + ((TextView) banner.findViewById(R.id.bannerTitle)).getText() + "\"");

        EventTrackingWrapper.sendEventFunctionalityButtonClick("Play");
        // The newest DataLayer log line is taken as the push for the Play event sent just before.
        List<ShadowLog.LogItem> pushes = ShadowLog.getLogsForTag("DataLayer");
        say("common: data layer " + pushes.get(pushes.size() - 1).msg);
    }

    private void messaging() {
        Application host = RuntimeEnvironment.getApplication();
        // Initialised before the service handles the message; debug is off and "news" is the only
        // custom topic.
        CMMessaging.initialise(host, false, "news");
        // Listens for the broadcast the service sends and parses its HashMap extra back into
        // PushData.
        host.registerReceiver(new BroadcastReceiver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(Context context, Intent intent) {
                PushData push = new PushDataParser((Map<String, String>) intent.getSerializableExtra("remote_message_data")).getValue();
                say("messaging: the app's receiver reads \"" + push.title + "\", \"" + push.body + "\", content " + push.content);
            }
        }, new IntentFilter("cm_messaging_action"));
        // Shaped like an incoming Firebase message: the extras become the message data, and
        // content is a JSON string that PushData exposes as a map.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/news")
                .putExtra("title", "New cats").putExtra("body", "Three cats are waiting for you")
                .putExtra("content", "{\"screen\":\"gallery\"}");
        // handleIntent runs the service's work directly; idle then lets the main looper deliver
        // the broadcast to the receiver.
        Robolectric.buildIntentService(CMFirebaseMessagingService.class, message).create().handleIntent();
        idle();
    }

    private void appRater(AppSplash app) {
        // Clears dialogs left from earlier steps, such as the interstitial, so the loop stops only
        // on a dialog that appears during the rater launches.
        ShadowDialog.reset();
        // Each init stands for one app launch; the loop ends at the first launch whose dialog
        // appears, or after 10 launches with none.
        for (int launch = 1; launch <= 10 && ShadowDialog.getLatestDialog() == null; launch++) {
            new AppRater(app).setAppTitle("Talking Cats").setNotifications(new String[]{"Miss your cat?", "Come back"})
                    .setLaunchingActivity("application.TalkingCatsActivity").init();
            idle();
            if (ShadowDialog.getLatestDialog() != null) {
                AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
                say("apprater: launch " + launch + " shows \"" + shadowOf(rate).getTitle() + "\" with "
                        + rate.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ", "
                        + rate.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + ", "
                        + rate.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
            }
        }
    }

    private void publicGallery(AppSplash app) throws Exception {
        PublicGallery gallery = PublicGallery.getInstance();
        gallery.init(app, new PublicGallery.PublicGalleryBuilder());
        // init sets the database reference asynchronously, and the gallery calls below need it.
        LocalBackendRule.waitFor(() -> gallery.getDatabaseReference() != null);
        List<List<FirebasePaintingData>> lists = new ArrayList<>();
        gallery.initNewPaintingsData(new PublicGalleryCallback() {
            @Override
            public void onPaintingsDataRetrieved(List<FirebasePaintingData> list) {
                lists.add(list);
            }

            @Override
            public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
            }

            @Override
            public void onUserDataChanged(FirebaseUserData userData) {
            }
        });
        // Lists arrive through the callback on the main thread, so this polls until the first one
        // is collected.
        LocalBackendRule.waitFor(() -> !lists.isEmpty());
        for (FirebasePaintingData painting : lists.get(0)) {
            say("gallery: new \"" + painting.getProjectName() + "\" by " + painting.getProjectAuthor() + ", " + painting.getLikesCount() + " likes");
        }
        FirebasePaintingData first = lists.get(0).get(0);
        TextView likes = new TextView(app);
        // The like count is read back from the TextView that launchLikeAction updates, and the
        // star state from isStarSelected.
        gallery.launchLikeAction(first, new ImageView(app), PublicGalleryTools.getFirebaseUserUID(app, "prefs-common"), likes, app);
        say("gallery: liked \"" + first.getProjectName() + "\": " + likes.getText() + " likes, star " + gallery.isStarSelected(first, app));
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted callbacks and broadcasts finish
        // before the next line reads results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println("[libraries] " + line);
    }
}
