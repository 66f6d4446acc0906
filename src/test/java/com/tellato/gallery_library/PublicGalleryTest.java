/*
 * Exercises PublicGallery end to end under Robolectric. Before each test, setUp clears the static
 * gallery, sign-in and database singletons and starts a LocalBackend on a temporary folder as the
 * HTTP proxy. Most tests then run startGallery: init, a wait for sign-in and the settings request,
 * onResume, and an S3 client aimed at the backend. API answers are files written under the backend
 * folder, and uploads land in a bucket folder beside them. Helpers read and write the database
 * directly, and waitFor polls while idling the main looper so that callbacks run. One Result
 * records every callback, with flags that tell a null answer apart from none.
 */
package com.tellato.gallery_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.tellato.android.cm_libs.R;
import com.tellato.gallery_library.activities.PublicGalleryActivity;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.data.PublicGalleryData;
import com.tellato.gallery_library.helpers.Preferences;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import localbackend.LocalBackend;

/**
 * The public gallery as an app uses it: PublicGallery.getInstance().init(activity, builder),
 * onResume, then the calls. The gallery API and storage are the local backend, the database
 * and sign-in the in-memory stand-ins; each test starts them as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicGalleryTest {

    /**
     * Directory passed to setFireBaseDirectory. The gallery's database reference ends at this key,
     * and uploaded objects are placed under a folder of the same name.
     */
    private static final String DIR = "gallery-test";
    /**
     * Preference file in which the gallery keeps the stored user id and the per-painting value
     * that the like test reads.
     */
    private static final String PREFS = "prefs-common";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private LocalBackend backend;
    private File root;
    private Activity activity;
    private PublicGallery gallery;
    /**
     * One collector serves a whole test. awaitList and the tests reset its flags after each wait,
     * so that the next wait needs a new callback.
     */
    private final Result result = new Result();

    /** Collects what the gallery hands back. */
    private static class Result implements PublicGalleryCallback {
        /**
         * Set even when the list is null, so that a refused request can be awaited and then
         * asserted null.
         */
        boolean listDone;
        List<FirebasePaintingData> list;
        FirebasePaintingData item;
        /**
         * Set even when the user is null, which is how a refused name comes back.
         */
        boolean userDone;
        FirebaseUserData user;

        @Override
        public void onPaintingsDataRetrieved(List<FirebasePaintingData> list) {
            this.list = list;
            listDone = true;
        }

        @Override
        public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
            item = paintingData;
        }

        @Override
        public void onUserDataChanged(FirebaseUserData userData) {
            user = userData;
            userDone = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the backend and the activity start, so no singleton from the previous test
        // carries into this one.
        newProcess();
        root = folder.newFolder("backend");
        backend = new LocalBackend(root);
        backend.start();
        backend.useAsHttpProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        // The proxy properties are JVM-wide, so they are cleared to keep later tests in the same
        // JVM from routing through the stopped backend.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Clears what a process keeps: the gallery, the signed-in user and the database. */
    private static void newProcess() throws Exception {
        clearStatic(PublicGallery.class, "INSTANCE");
        clearStatic(FirebaseAuth.class, "instance");
        clearStatic(FirebaseDatabase.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the class given, so each name must be declared in exactly
        // that class. A wrong name throws NoSuchFieldException and fails setUp.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target is accepted only for static fields, so this clears the shared instance
        // rather than any object's copy.
        field.set(null, null);
    }

    private void serve(String path, String body) throws Exception {
        // Backend files are laid out by host folder, then path. PKG becomes the package name, so
        // "value/PKG/app-version" lands at api/value/<package>/app-version under the API host
        // folder.
        File file = new File(root, "api.gallery.example/api/" + path.replace("PKG", activity.getPackageName()));
        file.getParentFile().mkdirs();
        // Files.write truncates an existing file, so serving the same path twice replaces the
        // earlier body.
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** init and onResume as an app calls them, then storage pointed at the local backend. */
    private void startGallery() throws Exception {
        gallery = PublicGallery.getInstance();
        gallery.init(activity, new PublicGallery.PublicGalleryBuilder().setFireBaseDirectory(DIR));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A non-null reference means sign-in finished and the directory is open. A month
                // path means the settings request has answered, with either the served value or
                // its fallback.
                return gallery.getDatabaseReference() != null && monthPath() != null;
            }
        });
        gallery.onResume(activity, true);
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials("local", "local"));
        s3.setEndpoint("http://127.0.0.1:" + backend.port());
        s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        gallery.setAmazonS3Client(s3);
    }

    /** Only to wait for the settings request; its effect is checked through the view action. */
    private String monthPath() throws Exception {
        Field field = PublicGallery.class.getDeclaredField("currentMonthPath");
        field.setAccessible(true);
        return (String) field.get(gallery);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fifteen-second deadline. The condition is checked before the deadline, so one that turns
        // true in the last round still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks posted to the main thread, so each check sees every
            // answer delivered so far.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives background network work time to progress between checks.
            Thread.sleep(20);
        }
    }

    private DatabaseReference db(String path) {
        // Paths are relative to the DIR directory. Before startGallery has opened it, the
        // reference is null and this throws NullPointerException.
        return gallery.getDatabaseReference().child(path);
    }

    private <T> T read(String path, final Class<T> type) {
        final List<T> value = new ArrayList<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue yields null when nothing is stored at the path, which the tests use to
                // show that a record is absent.
                value.add(dataSnapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // A single idle is expected to deliver the value. If the listener has not run by then,
        // get(0) throws IndexOutOfBoundsException and the test fails.
        ShadowLooper.idleMainLooper();
        return value.get(0);
    }

    /**
     * The status values these tests use: 1 for records under "paintings", 2 under
     * "paintings-accepted", 3 under "paintings-rejected".
     */
    private static FirebasePaintingData painting(String key, int status, int likes, long date) {
        FirebasePaintingData p = new FirebasePaintingData();
        p.setDataKey(key);
        p.setProjectStatusId(status);
        p.setLikesCount(likes);
        p.setDate(date);
        return p;
    }

    private void putPainting(String location, FirebasePaintingData p) {
        // Stored as location/key, which is the layout the gallery's lookups by key read.
        db(location).child(p.getDataKey()).setValue(p);
    }

    private FirebaseUserData putUser(String uid, String... paintings) {
        FirebaseUserData user = new FirebaseUserData();
        user.setDataKey(uid);
        user.setUserName("Mia");
        for (String key : paintings) {
            // userPaintings holds painting keys. Keys with no record anywhere are allowed, as the
            // "deleted" case below shows.
            user.userPaintings.add(key);
        }
        db("users").child(uid).setValue(user);
        return user;
    }

    private String uid() {
        // Reads the uid the gallery stored in PREFS, which can differ from the current sign-in
        // after a restart.
        return PublicGalleryTools.getFirebaseUserUID(activity, PREFS);
    }

    private static String keys(List<FirebasePaintingData> list) {
        StringBuilder keys = new StringBuilder();
        for (FirebasePaintingData p : list) {
            keys.append(p.getDataKey()).append(' ');
        }
        // Space-joined keys in list order, such as "b c a". A null list throws
        // NullPointerException here, so null answers are checked with assertNull instead.
        return keys.toString().trim();
    }

    private List<FirebasePaintingData> awaitList() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.listDone;
            }
        });
        // Resetting the flag makes the next call wait for a fresh callback rather than return this
        // list again.
        result.listDone = false;
        return result.list;
    }

    /** Waits until the view action has counted at this location. */
    private void awaitViewAt(final String location) throws Exception {
        // Seeds an accepted record with no downloads, so one view action raises the count to 1
        // only if the gallery uses this location.
        db(location).child("v").setValue(painting("v", 2, 0, 1));
        gallery.launchViewAction("v");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // If the gallery counts somewhere else, this record stays at 0 and the wait times
                // out. That is how a wrong month path fails the test.
                return read(location + "/v", FirebasePaintingData.class).downloadsCount == 1;
            }
        });
    }

    @Test
    public void initSignsInOpensTheDirectoryAndReadsTheSettings() throws Exception {
        serve("value/PKG/app-version", "{\"value\":\"3\"}");
        // The served settings: version 3 and a month path that differs from the default.
        serve("value/PKG/current-month-path", "{\"value\":\"paintings-month-top/contest\"}");
        startGallery();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The uid stored in PREFS is the id of this first sign-in.
        assertEquals(uid, uid());
        assertEquals(DIR, gallery.getDatabaseReference().getKey());
        // The version arrives on its own request, apart from the month path that startGallery waits for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once version 3 has arrived, 2 is reported out of date. Until then the default of
                // 0 would call 2 up to date, so the wait ends only after the answer.
                return !gallery.isAppVersionUpToDate(2);
            }
        });
        assertTrue(gallery.isAppVersionUpToDate(3));
        assertTrue(gallery.isAppVersionUpToDate(-1));
        // init creates a hidden temp folder under LocalDirectoryTest in external storage, and the
        // upload test writes its files beside it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LocalDirectoryTest/.public_temp").isDirectory());
        // A view must be counted under the served path, not the default month.
        awaitViewAt("paintings-month-top/contest");

        // A later process signs in as a new user; the uid stored first is kept.
        newProcess();
        // Same activity and preferences, but fresh singletons. The backend still serves the same
        // settings files.
        startGallery();
        assertNotEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(uid, uid());
    }

    @Test
    public void withoutSettingsTheVersionIsZeroAndTheMonthPathIsTheCurrentMonth() throws Exception {
        startGallery();
        // With no version served the version is 0, and 0 counts as up to date.
        assertTrue(gallery.isAppVersionUpToDate(0));
        Calendar now = Calendar.getInstance();
        // The fallback path is the current year and month, with the month padded to two digits.
        // Calendar.MONTH is zero-based, hence the + 1.
        awaitViewAt(String.format("paintings-month-top/%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1));
    }

    @Test
    public void sendDataToServerStoresTheFilesAndTheRecordAndUpdatesTheUser() throws Exception {
        startGallery();
        final String uid = uid();
        // A user record for the upload to append its new painting key to.
        putUser(uid);
        // init created this folder, so writing files into it needs no mkdirs.
        File dir = new File(Environment.getExternalStorageDirectory(), "LocalDirectoryTest");
        Files.write(new File(dir, "cat.json").toPath(), "{\"lines\":[]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "cat_thumb.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "cat_template.png").toPath(), new byte[]{4, 5});

        gallery.sendDataToServer(new PublicGalleryData("LocalDirectoryTest/cat.json", "LocalDirectoryTest/cat_thumb.png",
                "LocalDirectoryTest/cat_template.png", "Mia", uid, "Cat"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new key in the user's list marks the send as done, and the painting record
                // is then read straight away.
                return read("users/" + uid, FirebaseUserData.class).userPaintings.size() == 1;
            }
        });
        String key = read("users/" + uid, FirebaseUserData.class).userPaintings.get(0);
        FirebasePaintingData p = read("paintings/" + key, FirebasePaintingData.class);
        assertEquals(key, p.getDataKey());
        // Status 1 means the new painting is waiting under "paintings", not yet accepted.
        assertEquals(1, p.getProjectStatusId());
        assertEquals("Mia", p.getProjectAuthor());
        assertEquals(uid, p.getProjectAuthorUID());
        assertEquals("Cat", p.getProjectName());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The recorded screen size comes from the activity's display metrics.
        assertEquals(metrics.widthPixels, p.getScreenWidth(), 0);
        assertEquals(metrics.heightPixels, p.getScreenHeight(), 0);

        String cdn = "https://cdn.gallery.example/";
        // The backreference \1 requires the folder and the file name to be the same number, as in
        // DIR/123/123.dat.
        assertTrue(p.getProjectJsonUrl(), p.getProjectJsonUrl().matches(cdn + DIR + "/(\\d+)/\\1\\.dat"));
        // Strips the CDN prefix and the four characters of ".dat". For DIR/123/123.dat the base is
        // gallery-test/123/123, and the thumbnail and template URLs must share it.
        String base = p.getProjectJsonUrl().substring(cdn.length(), p.getProjectJsonUrl().length() - 4);
        assertEquals(cdn + base + "_thumb.png", p.getThumbnailUrl());
        assertEquals(cdn + base + "_template.png", p.getTemplateUrl());
        File bucket = new File(root, "127.0.0.1/example-bucket");
        // The JSON file's bytes are uploaded unchanged under the .dat name. The sizes below show
        // that the thumbnail and template were copied byte for byte.
        assertEquals("{\"lines\":[]}", new String(Files.readAllBytes(new File(bucket, base + ".dat").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(bucket, base + "_thumb.png").length());
        assertEquals(2, new File(bucket, base + "_template.png").length());

        // A template shipped with the app is recorded by its path, not uploaded.
        gallery.sendDataToServer(new PublicGalleryData("LocalDirectoryTest/cat.json", null,
                "templates/cat1.png", "Mia", uid, "Cat 2"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second send appends a second key, which is read by index 1 below.
                return read("users/" + uid, FirebaseUserData.class).userPaintings.size() == 2;
            }
        });
        p = read("paintings/" + read("users/" + uid, FirebaseUserData.class).userPaintings.get(1), FirebasePaintingData.class);
        // The templates/ path is kept as given, with the local flag set. With nothing uploaded for
        // it and no thumbnail given, both URLs stay null.
        assertTrue(p.isLocalTemplate());
        assertEquals("templates/cat1.png", p.getLocalTemplatePath());
        assertNull(p.getTemplateUrl());
        assertNull(p.getThumbnailUrl());
    }

    @Test
    public void sendDataToServerWithoutNetworkShowsTheToastAndStoresNothing() throws Exception {
        startGallery();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With neither Wi-Fi nor mobile network info, the gallery sees no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        gallery.sendDataToServer(new PublicGalleryData("LocalDirectoryTest/cat.json", null, null, "Mia", uid(), "Cat"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // With nothing stored under "paintings", the read returns null.
        assertNull(read("paintings", Object.class));
        // No folder for the S3 endpoint's host means no upload request reached the backend.
        assertFalse(new File(root, "127.0.0.1").exists());
    }

    @Test
    public void theApiListsComeSortedAndAnApiErrorGivesNull() throws Exception {
        startGallery();
        Gson gson = new Gson();
        // a has 5 likes and date 100, b has 9 and 300, c has 1 and 200. The new list orders by
        // date descending (b, c, a) and the top lists by likes descending (b, a, c).
        FirebasePaintingData[] three = {painting("a", 2, 5, 100), painting("b", 2, 9, 300), painting("c", 2, 1, 200)};
        serve("top/PKG/new", gson.toJson(three));
        serve("top/PKG/top", gson.toJson(three));

        gallery.initNewPaintingsData(result);
        assertEquals("b c a", keys(awaitList()));
        gallery.initTopPaintingsData(result);
        assertEquals("b a c", keys(awaitList()));

        gallery.initBestMonthPaintingsData(result);
        // top-month has no file yet, so the request fails and the callback receives null rather
        // than an empty list.
        assertNull(awaitList());
        serve("top/PKG/top-month", gson.toJson(three));
        gallery.initBestMonthPaintingsData(result);
        // Once the file exists, the same call answers with the likes order.
        assertEquals("b a c", keys(awaitList()));
    }

    @Test
    public void theDatabaseListsAndUpdateItemData() throws Exception {
        startGallery();
        putPainting("paintings-accepted", painting("old", 2, 7, 100));
        putPainting("paintings-accepted", painting("liked", 2, 9, 200));
        putPainting("paintings-rejected", painting("rejected", 3, 0, 300));
        putPainting("paintings", painting("waiting", 1, 0, 400));
        // "deleted" is in no location any more
        putUser(uid(), "old", "liked", "rejected", "waiting", "deleted");

        // The user's own paintings, whatever their state, newest first.
        gallery.initUserPaintingsData(result);
        // Ordered by date, newest first: waiting 400, rejected 300, liked 200, old 100. "deleted"
        // has no record anywhere and is dropped.
        assertEquals("waiting rejected liked old", keys(awaitList()));

        // An author's accepted paintings only, most liked first.
        gallery.initAuthorPaintingsData(uid(), result);
        // Only records under "paintings-accepted", with liked (9) ahead of old (7). The waiting
        // and rejected ones are left out.
        assertEquals("liked old", keys(awaitList()));
        gallery.initAuthorPaintingsData("nobody", result);
        // An unknown author answers null rather than an empty list.
        assertNull(awaitList());

        FirebaseUserData liker = new FirebaseUserData();
        liker.setDataKey("liker");
        liker.userLikedPaintings.add("old");
        liker.userLikedPaintings.add("liked");
        liker.userLikedPaintings.add("waiting");
        db("users/liker").setValue(liker);
        gallery.initAuthorLikedPaintings("liker", result);
        // "waiting" is liked but not accepted, so only the two accepted paintings come back,
        // ordered by likes.
        assertEquals("liked old", keys(awaitList()));

        // updateItemData reads the accepted record first, then the waiting one.
        db("paintings-accepted/old/likesCount").setValue(8);
        gallery.updateItemData(painting("old", 2, 7, 100), result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.item != null;
            }
        });
        assertEquals(8, result.item.getLikesCount());
        result.item = null;
        // This key has no accepted record, so the answer comes from "paintings".
        gallery.updateItemData(painting("waiting", 1, 0, 400), result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.item != null;
            }
        });
        assertEquals("waiting", result.item.getDataKey());
    }

    @Test
    public void likeViewStarAndUserNames() throws Exception {
        startGallery();
        final String uid = uid();
        putUser(uid);
        putPainting("paintings-accepted", painting("p1", 2, 4, 100));
        FirebasePaintingData item = read("paintings-accepted/p1", FirebasePaintingData.class);
        ImageView star = new ImageView(activity);
        TextView likes = new TextView(activity);

        gallery.launchLikeAction(item, star, uid, likes, activity);
        // The text and the star change at once, before the database writes that the wait below
        // checks.
        assertEquals("5", likes.getText().toString());
        assertEquals(R.drawable.rating_star_full, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(gallery.isStarSelected(item, activity));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read("paintings-accepted/p1", FirebasePaintingData.class).likesCount == 5
                        && read("users/" + uid, FirebaseUserData.class).userLikedPaintings.contains("p1");
            }
        });
        // The painting's likes map is keyed by user id, with true for a like.
        assertTrue(read("paintings-accepted/p1", FirebasePaintingData.class).likes.get(uid));
        // The like also stores 2 under the painting's key in PREFS.
        assertEquals(2, Preferences.getInteger(activity, "p1", 0, PREFS));

        // A second call on the same item undoes the like: one count down, an empty star, and the
        // key removed from the user's liked list.
        gallery.launchLikeAction(item, star, uid, likes, activity);
        assertEquals("4", likes.getText().toString());
        assertEquals(R.drawable.rating_star_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertFalse(gallery.isStarSelected(item, activity));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read("paintings-accepted/p1", FirebasePaintingData.class).likesCount == 4
                        && read("users/" + uid, FirebaseUserData.class).userLikedPaintings.isEmpty();
            }
        });
        assertTrue(read("paintings-accepted/p1", FirebasePaintingData.class).likes.isEmpty());

        // A painting not yet accepted is neither liked nor viewed.
        FirebasePaintingData waiting = painting("p2", 1, 0, 100);
        gallery.launchLikeAction(waiting, star, uid, likes, activity);
        gallery.launchViewAction(waiting, activity);
        // At status 1 neither action changes the in-memory counts.
        assertEquals(0, waiting.likesCount + waiting.downloadsCount);

        gallery.launchViewAction(item, activity);
        // The view count rises in memory at once and then, after the wait, in the database.
        assertEquals(1, item.getDownloadsCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read("paintings-accepted/p1", FirebasePaintingData.class).downloadsCount == 1;
            }
        });

        gallery.checkUserNameAvailability("Kitty", uid, result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.userDone;
            }
        });
        assertEquals("Kitty", result.user.getUserName());
        // The name goes into the user's record and into user-names, under the name itself as key.
        assertEquals("Kitty", read("users/" + uid, FirebaseUserData.class).getUserName());
        assertEquals("Kitty", read("user-names/Kitty", String.class));

        result.userDone = false;
        gallery.checkUserNameAvailability("Kitty", "someone-else", result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.userDone;
            }
        });
        // The name is already held by another uid, so the callback gets null and no record is
        // created for the one asking.
        assertNull(result.user);
        assertNull(read("users/someone-else", FirebaseUserData.class));

        // a name that can't be a database key is refused
        result.userDone = false;
        gallery.checkUserNameAvailability("Kit.ty", uid, result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.userDone;
            }
        });
        assertNull(result.user);
        // The refused name leaves the earlier name in place.
        assertEquals("Kitty", read("users/" + uid, FirebaseUserData.class).getUserName());
    }

    @Test
    public void publicGalleryActivityOpens() {
        // setup() runs the activity through its lifecycle until it is visible, here with the
        // singletons cleared and no gallery init.
        PublicGalleryActivity screen = Robolectric.buildActivity(PublicGalleryActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // getSourceLayoutResId is Robolectric's record of the layout a view was inflated from.
        assertEquals(R.layout.activity_public_gallery, content.getChildAt(0).getSourceLayoutResId());
    }
}
