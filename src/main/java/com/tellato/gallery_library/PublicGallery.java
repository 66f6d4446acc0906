/*
 * Keeps one process-wide object that several activities share to reach a Firebase Realtime
 * Database and an Amazon S3 bucket, so users can publish paintings, browse gallery lists, like and
 * view paintings, and claim a user name. Call init first: it signs in anonymously if needed, and
 * only after a user exists does initDB build the S3 client and the database reference rooted at
 * the configured directory. After that, each activity calls onResume to register itself and its
 * screen size. Most operations start on an AsyncTask thread and report through
 * PublicGalleryCallback. Several of them check whether databaseReference is null to tell whether
 * setup has finished. Lists come from an HTTP service through RxJava, or are put together from
 * database lookups by key. Like and view counters change through database transactions.
 */
package com.tellato.gallery_library;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.Permission;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.Anayltics;
import com.tellato.gallery_library.data.DataType;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.data.PublicGalleryData;
import com.tellato.gallery_library.data.SingleValueData;
import com.tellato.gallery_library.helpers.Preferences;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;
import com.tellato.gallery_library.service.FireBaseLogicService;
import com.tellato.gallery_library.service.ServiceGenerator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Singleton for handling multi activity access to Firebase database and back servers
 */

public class PublicGallery implements Const {
    /**
     * Created lazily by getInstance and kept for the life of the process, so every activity sees
     * the same configuration, clients and cached settings.
     */
    private static PublicGallery INSTANCE;

    /**
     * Replaced with a freshly created service on every list fetch; nothing reads it between
     * fetches, so it has no lasting state.
     */
    private FireBaseLogicService fireBaseLogicService;

    private FirebaseDatabase firebaseDatabase;
    /**
     * Points at the configured root directory in the database. It stays null until initDB runs
     * after a successful sign-in, and onResume, the list loaders and sendDataToServer treat null
     * as "not ready yet".
     */
    private DatabaseReference databaseReference;
    /**
     * Built with fresh credentials on every initDB call and replaceable through setAmazonS3Client;
     * sendDataToServer does nothing but log when it is still null.
     */
    private AmazonS3Client amazonS3Client;

    private String awsBucketName;
    private String firebaseDirectory;
    private String paintingsDirectory;
    private String newContentDirectory;
    private String usersDirectory;
    /**
     * Upper bound on the size of a user's liked-paintings list, enforced in updateUserData by
     * dropping the oldest entry; the builder default is 200.
     */
    private int pageRecordsLimit;


    /**
     * Path relative to the external storage root. The temp directory below is derived from it, and
     * localTempDirectorySizeMB is the size in megabytes above which checkIfTempDirExist wipes the
     * temp directory.
     */
    private String localDirectory;
    private String localTempDirectory;
    private int localTempDirectorySizeMB;
    /**
     * Namespace passed to every Preferences read and write, so the stored user id and the
     * per-painting like flags stay inside one preferences group.
     */
    private String preferencesGlobalKey;

    /**
     * Month path from the settings service. While it is null, getCurrentMonthReferenceName
     * computes a path from the device clock instead; once it is set, that method returns it
     * unchanged.
     */
    private String currentMonthPath;


    /**
     * Display size captured in onResume and copied into every uploaded painting record; both stay
     * 0 if onResume has not run yet.
     */
    private int screenW;
    private int screenH;
    /**
     * Status codes written to and compared against projectStatusId: uploads start at
     * StatusModerate (1), and only StatusAccepted (2) paintings survive the author filter or react
     * to the UI like and view actions.
     */
    private int StatusAccepted = 2;
    private int StatusModerate = 1;
    /**
     * Latest app version from the settings service. It stays 0 until that request succeeds and is
     * reset to 0 on failure, so then every non-negative local version counts as up to date.
     */
    private int appVersion = 0;

    /**
     * Activity used for toasts, preferences, analytics and the package name in service paths. It
     * is replaced on every onResume, so work that finishes later uses whichever activity resumed
     * last.
     */
    private Activity activity;

    private boolean isPersistenceEnabled;

    /**
     * Listeners keyed by the reference they were added to, so detachCallbacksAndSyncs can remove
     * each one from the right place before clearing the map; the next map does the same for child
     * listeners.
     */
    private Map<DatabaseReference, ValueEventListener> callbacksToDetach = new HashMap<>();
    private Map<DatabaseReference, ChildEventListener> callbacksToDetachChild = new HashMap<>();
    private List<DatabaseReference> syncedReferences = new ArrayList<>();
    private  ChildEventListener childEventListenerForUpdating;




    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private PublicGallery() {

    }

    /**
     * Synchronized so two threads calling this at once cannot both see null and create two
     * instances.
     */
    public static synchronized PublicGallery getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PublicGallery();
        }

        return INSTANCE;
    }

    /**
     * Copies every builder setting first, even on repeat calls, so a later init can change
     * configuration. The temp directory is derived by appending a hidden folder: with the default
     * localDirectory "LocalDirectoryTest" it becomes "LocalDirectoryTest/.public_temp". Sign-in
     * and database setup run only while databaseReference is still null, so once setup has
     * succeeded, later calls only update fields.
     */
    public void init(final Activity activity, final PublicGalleryBuilder builder) {
        this.awsBucketName = builder.awsBucketName;
        this.firebaseDirectory = builder.firebaseDirectory;
        this.paintingsDirectory = builder.paintingsDirectory;
        this.usersDirectory = builder.usersDirectory;
        this.pageRecordsLimit = builder.pageRecordsLimit;
        this.localDirectory = builder.localDirectory;
        this.localTempDirectory = localDirectory + "/.public_temp";
        this.localTempDirectorySizeMB = builder.localTempDirectorySizeMB;
        this.preferencesGlobalKey = builder.preferencesGlobalKey;
        this.isPersistenceEnabled = builder.isPersistence;
        newContentDirectory = builder.newContentDirectory;

        this.activity = activity;

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();

        // An existing signed-in user skips anonymous sign-in and goes straight to initDB. Without
        // one, initDB waits for the sign-in result, because authentication is needed before the
        // database can be read or written.
        if (databaseReference == null) {
            if (mAuth.getCurrentUser() == null || mAuth.getCurrentUser().getUid() == null) {
                // Sign in anonymously. Authentication is required to read or write from Firebase.
                mAuth.signInAnonymously()
                        .addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
                            // Registered with the activity, so the Task API delivers this result
                            // on the main thread, which lets it show a toast directly.
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // On failure initDB never runs and databaseReference stays null,
                                // so the next onResume warns the user to restart, if that warning
                                // is enabled.
                                if (!task.isSuccessful()) {
                                    Log.w("gallery-library", "signInAnonymously", task.getException());
                                    Toast.makeText(PublicGallery.this.activity, "Authentication failed.",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // The uid is stored only when no uid is saved yet, so a later
                                    // anonymous sign-in with a new uid does not replace the id
                                    // already kept in preferences.
                                    if (Preferences.getString(PublicGallery.this.activity, "prefs-user-uuid", null, preferencesGlobalKey) == null) {
                                        Preferences.putString(PublicGallery.this.activity, "prefs-user-uuid", mAuth.getCurrentUser().getUid(), preferencesGlobalKey);
                                    }
                                    Log.d("gallery-library", "store User uid: " + mAuth.getCurrentUser().getUid());
                                    initDB(builder);
                                }
                            }
                        });
            }
            else {
                Log.d("gallery-library", "logged User uid: " + mAuth.getCurrentUser().getUid());
                initDB(builder);
            }
        }
    }

    /**
     * Builds a new S3 client on every call, but the database settings are applied only the first
     * time. Persistence and the log level must be set before the database instance is otherwise
     * used, which a second call could not guarantee. Every database path used later hangs off the
     * reference made here; with the default builder, painting records land under
     * "test-public-directory/paintings".
     */
    private void initDB(PublicGalleryBuilder builder) {
        //AWS CLIENT////////////////////////////////////////
        BasicAWSCredentials awsCreds = new BasicAWSCredentials(PublicGalleryTools.getAwsAccessKey(), PublicGalleryTools.getAwsSecretKey());
        amazonS3Client = new AmazonS3Client(awsCreds);

        if (firebaseDatabase == null) {

            if (builder.isDebugLogger) {
                FirebaseDatabase.getInstance().setLogLevel(Logger.Level.DEBUG);
            }
            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseDatabase.setPersistenceEnabled(isPersistenceEnabled);
            databaseReference = firebaseDatabase.getReference().child(firebaseDirectory);


            // With loading disabled, appVersion stays 0 and currentMonthPath stays null, so
            // version checks always pass and the month location comes from the device clock.
            if (!builder.disableLoadingSettings) {
                loadDBSettingsValues();
            }
        }
    }

    /**
     * Sends two independent requests, keyed by package name plus a DataType constant. Each one
     * runs on a new thread and delivers on the main thread, so the field writes happen on the main
     * thread. No order between the two replies is guaranteed, and callers that read the fields
     * before the replies arrive see the defaults.
     */
    private void loadDBSettingsValues() {
        FireBaseLogicService service = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.gallery.example/api/value/");

        Observable<SingleValueData> appversionSingle = service.getSingleValue(activity.getPackageName() + "/" + DataType.APP_VERSION);

        appversionSingle.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SingleValueData>() {
                    @Override
                    public void onCompleted() {
                        Log.d("gallery-library", "get app version: onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("gallery-library", "get app version: Error: " + e.getMessage());
                        // Resetting to 0 makes isAppVersionUpToDate return true for any
                        // non-negative local version, so a failed request never tells the user to
                        // update.
                        appVersion = 0;
                    }

                    @Override
                    public void onNext(SingleValueData appVersion) {
                        Log.d("gallery-library", "appversion: " + appVersion.getValue());
                        // The service value is a string and is parsed to an int here; onNext
                        // replaces the field each time a value arrives.
                        PublicGallery.this.appVersion = Integer.valueOf(appVersion.getValue());
                    }
                });

        Observable<SingleValueData> currentMonthPathSingle = service.getSingleValue(activity.getPackageName() + "/" + DataType.CURRENT_MONTH_PATH);

        currentMonthPathSingle.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SingleValueData>() {
                    @Override
                    public void onCompleted() {
                        Log.d("gallery-library", "get current month path: onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("gallery-library", "get current month path: Error: " + e.getMessage());
                        // getCurrentMonthReferenceName still sees a null field here, so it
                        // computes the clock-based path; storing it means later calls keep
                        // returning this month value.
                        currentMonthPath = getCurrentMonthReferenceName();
                    }

                    @Override
                    public void onNext(SingleValueData currentMonthPath) {
                        Log.d("gallery-library", "getcurrent month path: " + currentMonthPath.getValue());
                        // A reply with no value is treated like a failure and falls back to the
                        // clock-based month path.
                        if (currentMonthPath.getValue() != null) {
                            PublicGallery.this.currentMonthPath = currentMonthPath.getValue();
                        } else {
                            PublicGallery.this.currentMonthPath = getCurrentMonthReferenceName();
                        }
                    }
                });

    }


    /**
     * -1 is a sentinel that always passes. Otherwise the local version must be at least the
     * fetched one: with appVersion 5, local 4 returns false and local 5 returns true.
     */
    public boolean isAppVersionUpToDate(int localVersion) {

        Log.d("gallery-library", "local app version: " + localVersion + "; latest app version: " + appVersion);
        return (localVersion == -1 || localVersion >= appVersion);
    }

    /**
     * Meant to be called whenever a gallery activity resumes. It swaps in the new activity and
     * records the current display size. Then it either warns that setup never finished or, when
     * the database is ready, trims the local temp directory.
     */
    public void onResume(final Activity activity, final boolean withWarn) {
        this.activity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenH = displayMetrics.heightPixels;
        screenW = displayMetrics.widthPixels;

        if (databaseReference == null) {
            if (withWarn) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Please, restart application to work properly", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            checkIfTempDirExist();
        }

    }

    /**
     * Lists every database location a painting record might sit in. Like and view transactions run
     * against each one, and only the locations that actually hold the key change. The month entry
     * is recomputed on each call, so it follows currentMonthPath once that arrives.
     */
    private String[] getPaintingsPossibleLocations() {
        String[] paintingPossibleLocations = {"paintings-accepted", "paintings-top", "paintings-new", getCurrentMonthReferenceName(), "paintings"};
        return paintingPossibleLocations;
    }

    /**
     * Builds "paintings-month-top/<year>-<MM>" from the device clock when no server month path is
     * known. Calendar.MONTH counts from 0, so a MONTH of 2 becomes 3 and is padded to "03". The
     * path is not cached here; only the settings callback stores it.
     */
    private String getCurrentMonthReferenceName() {
        String currentMonthDirectoryName = "";
        if (currentMonthPath == null) {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            currentMonthDirectoryName += year + "-";
            currentMonthDirectoryName += (month < 10) ? "0" + month : month;

            return "paintings-month-top/" + currentMonthDirectoryName;
        } else {
            return currentMonthPath;
        }
    }

    /**
     * Makes sure the temp directory exists, creating the parent first because mkdir makes only one
     * level. If the directory has grown beyond the limit, it deletes and recreates it. It also
     * removes a fixed directory under external storage if one exists there. Any exception is
     * caught and only logged, so missing storage access never stops onResume.
     */
    private void checkIfTempDirExist() {

        try {
            File tmpLocalPublicDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/" + localTempDirectory);

            if (!tmpLocalPublicDirectory.exists()) {

                File localDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.localDirectory);
                if (!localDirectory.exists()) {
                    localDirectory.mkdir();
                }
                tmpLocalPublicDirectory.mkdir();
            }

            // Divides by 1048576 (1024 × 1024) to turn bytes into megabytes. For example, 15728640
            // bytes is 15.0 MB, which exceeds the default limit of 10, so the directory is wiped.
            double dirSizeMB = (double) dirSize(tmpLocalPublicDirectory) / 1048576;
            Log.d("gallery-library", "Public temp directory size: " + dirSizeMB + " MB");

            // Strictly greater, so a directory of exactly the limit is kept. Clearing removes the
            // whole directory and recreates it empty, rather than evicting only old files.
            if (dirSizeMB > localTempDirectorySizeMB) {
                deleteDirectory(tmpLocalPublicDirectory);
                Log.d("gallery-library", "Public temp directory cleared");
                tmpLocalPublicDirectory.mkdir();
            }


            File oldTempDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/MagicDrawing3/public_temp");
            if (oldTempDirectory.exists()) {
                Log.d("gallery-library", "Removing old temp directory");
                deleteDirectory(oldTempDirectory);
            }

        } catch (Exception e) {
            // On Android 6 and later, any failure here is logged as a missing runtime permission
            // for external storage; older versions log the exception itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("gallery-library", "Marshmallow: no permission for external storage");
            } else {
                Log.d("gallery-library", "Error checking temp directory: " + e.toString());
            }
        }
    }

    /**
     * Deletes depth first, because File.delete cannot remove a directory that still has entries. A
     * null listFiles (an unreadable directory) skips the children and just tries the delete;
     * delete results are not checked.
     */
    private static void deleteDirectory(File directory) {
        if (directory.isDirectory() && directory.listFiles() != null) {
            for (File child : directory.listFiles()) {
                deleteDirectory(child);
            }
        }
        directory.delete();
    }

    /**
     * Adds up file lengths in bytes, recursing into subdirectories, and returns 0 for a path that
     * does not exist.
     */
    private static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }


    /**
     * Runs on an AsyncTask thread and needs a network connection, an S3 client and a database
     * reference. It uploads up to three local files, builds a painting record that points at them,
     * writes the record under a new push key, and then appends that key to the current user's
     * painting list through updateUserData. Any exception during uploads or record creation is
     * logged and shown as a long toast on the UI thread.
     */
    public void sendDataToServer(final PublicGalleryData publicGalleryData) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (PublicGalleryTools.isNetAvailable(activity)) {
                    if (amazonS3Client != null && databaseReference != null) {
                        try {
                            FirebasePaintingData firebasePaintingData = new FirebasePaintingData();

                            // A read grant for AllUsers on each uploaded object lets the public
                            // URLs stored in the record be fetched without AWS credentials.
                            AccessControlList acl = new AccessControlList();
                            acl.grantPermission(GroupGrantee.AllUsers, Permission.Read);

                            // One timestamp names the folder and all files of this upload, so they
                            // group together as "<root>/T/T.dat", "T_thumb.png" and
                            // "T_template.png", where T is the current time in milliseconds.
                            String timeStamp = "" + System.currentTimeMillis();
                            // Each file is optional. A null path skips its upload and leaves the
                            // matching URL field unset in the record.
                            if (publicGalleryData.getJsonFilePath() != null) {


                                String fileName = (timeStamp + ".dat");

                                // Local paths are relative to the external storage root. putObject
                                // blocks until the upload finishes, which is why this work runs
                                // off the main thread.
                                PutObjectRequest putObjectRequest = new PutObjectRequest(awsBucketName, firebaseDirectory + "/" + timeStamp + "/" + fileName, new File(Environment.getExternalStorageDirectory() + "/" + publicGalleryData.getJsonFilePath())).withAccessControlList(acl);
                                amazonS3Client.putObject(putObjectRequest);
                                // The stored URL is a fixed host prefix followed by the object key
                                // the request was made with.
                                String jsonFileUrl = "https://cdn.gallery.example/" + putObjectRequest.getKey();

                                firebasePaintingData.setProjectJsonUrl(jsonFileUrl);
                            }


                            if (publicGalleryData.getThumbFilePath() != null) {
                                String fileName = (timeStamp + "_thumb.png");

                                PutObjectRequest putObjectRequest = new PutObjectRequest(awsBucketName, firebaseDirectory + "/" + timeStamp + "/" + fileName, new File(Environment.getExternalStorageDirectory() + "/" + publicGalleryData.getThumbFilePath())).withAccessControlList(acl);
                                amazonS3Client.putObject(putObjectRequest);
                                String thumbFileUrl = "https://cdn.gallery.example/" + putObjectRequest.getKey();
                                firebasePaintingData.setThumbnailUrl(thumbFileUrl);
                            }

                            if (publicGalleryData.getTemplateFilePath() != null) {
                                String templatePath = publicGalleryData.getTemplateFilePath();

                                // A template path containing "templates" is treated as a local
                                // template: only its path and a flag are recorded, and nothing is
                                // uploaded for it.
                                if (templatePath.contains("templates")) {
                                    firebasePaintingData.setLocalTemplate(true);
                                    firebasePaintingData.setLocalTemplatePath(templatePath);
                                } else {
                                    String fileName = (timeStamp + "_template.png");

                                    PutObjectRequest putObjectRequest = new PutObjectRequest(awsBucketName, firebaseDirectory + "/" + timeStamp + "/" + fileName, new File(Environment.getExternalStorageDirectory() + "/" + publicGalleryData.getTemplateFilePath())).withAccessControlList(acl);
                                    amazonS3Client.putObject(putObjectRequest);
                                    String templateFileUrl = "https://cdn.gallery.example/" + putObjectRequest.getKey();
                                    firebasePaintingData.setTemplateUrl(templateFileUrl);
                                }
                            }

                            // Every new upload starts at moderation status 1, so author lists,
                            // which keep only status 2, leave it out until its status becomes 2.
                            firebasePaintingData.setProjectStatusId(StatusModerate);
                            firebasePaintingData.setScreenWidth(screenW);
                            firebasePaintingData.setScreenHeight(screenH);
                            firebasePaintingData.setProjectAuthor(publicGalleryData.getAuthorName());
                            firebasePaintingData.setProjectName(publicGalleryData.getProjectName());
                            firebasePaintingData.setProjectAuthorUID(publicGalleryData.getAuthorUid());
                            firebasePaintingData.setDate(System.currentTimeMillis());

                            // push() creates a unique key on the device without a server round
                            // trip. The key is generated at the root but is used only as an id
                            // under the paintings directory.
                            String key = databaseReference.push().getKey();

                            // The key is also stored inside the record, so that updateItemData and
                            // the like and view actions can later find the record from the data
                            // alone.
                            firebasePaintingData.setDataKey(key);
                            Log.d("gallery-library", key);

                            // The write is not awaited, so a database rejection of it does not
                            // reach the catch block below; only exceptions thrown while building
                            // the request do.
                            databaseReference.child(paintingsDirectory).child(key).setValue(firebasePaintingData);

                            // Adds the new key to the uid kept in preferences through a
                            // transaction. If that user node does not exist yet, the transaction
                            // leaves it unchanged and the key is not recorded for the user.
                            updateUserData(PublicGalleryTools.getFirebaseUserUID(activity, preferencesGlobalKey), null, key);

                            Anayltics.logPublicGalleryEvent(activity, Anayltics.PGSendPicture);

                        } catch (Exception e) {
                            Log.e("gallery-library", "Error sending data", e);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Unable to send picture, try to set proper time on device and restart application", Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                    } else {
                        // Reached when setup has not finished; the upload is dropped with only a
                        // log line and no message to the user.
                        Log.d("gallery-library", "Client is null");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });


    }


    /**
     * Requests the "new" list from the HTTP service and gathers every array that onNext delivers.
     * When the stream completes, it sorts them newest first and hands them to the callback. On
     * error the user sees a toast, an analytics event records the message, and the callback gets
     * null. The AsyncTask only builds the request; the network call runs on an Rx thread.
     */
    public void initNewPaintingsData(final PublicGalleryCallback publicGalleryCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowNEW);


                final ArrayList<FirebasePaintingData> list = new ArrayList<>();

                //SEND REQUEST
                fireBaseLogicService = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.gallery.example/api/top/");


                Observable<FirebasePaintingData[]> call = fireBaseLogicService.getPaintings(activity.getPackageName() + "/" + DataType.NEW);
                // Results are observed on the main thread, so the shared list and the callback are
                // touched only there, which needs no locking.
                call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<FirebasePaintingData[]>() {
                            @Override
                            public void onCompleted() {
                                Log.d("gallery-library", "initNewPaintingsData: onCompleted");
                                if (publicGalleryCallback != null) {
                                    // Sorting is skipped for zero or one item. An empty result
                                    // still reaches the callback as an empty list, while null
                                    // signals an error.
                                    if (list.size() > 1) {
                                        Collections.sort(list, new Comparator<FirebasePaintingData>() {
                                            @Override
                                            public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                                                if (o2 == null || o1 == null) {
                                                    return 0;
                                                } else {
                                                    // Compares o2 with o1 to get descending dates: dates
                                                    // 100 and 200 come out as 200, then 100. A null
                                                    // entry compares equal to anything and keeps its
                                                    // relative position.
                                                    return Long.valueOf(o2.date).compareTo(o1.date);
                                                }
                                            }
                                        });
                                    }
                                    publicGalleryCallback.onPaintingsDataRetrieved(list);

                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(activity, "Error: " + e.getMessage() + " Try later", Toast.LENGTH_SHORT).show();
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, e.getMessage());

                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                publicGalleryCallback.onPaintingsDataRetrieved(null);
                            }

                            @Override
                            public void onNext(FirebasePaintingData[] firebasePaintingData) {
                                Log.d("gallery-library", "initNewPaintingsData: new size: " + firebasePaintingData.length);
                                list.addAll(Arrays.asList(firebasePaintingData));
                            }
                        });
            }
        });
    }

    /**
     * Same flow as the new-paintings loader but for the "top" list, sorted by like count instead
     * of date. Each onNext batch is appended, and the sorted total goes to the callback once the
     * stream completes.
     */
    public void initTopPaintingsData(final PublicGalleryCallback publicGalleryCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowTOP);

                final ArrayList<FirebasePaintingData> list = new ArrayList<>();


                //SEND REQUEST
                fireBaseLogicService = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.gallery.example/api/top/");


                Observable<FirebasePaintingData[]> call = fireBaseLogicService.getPaintings(activity.getPackageName() + "/" + DataType.TOP);
                call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<FirebasePaintingData[]>() {
                            @Override
                            public void onCompleted() {
                                Log.d("gallery-library", "initTopPaintingsData: onCompleted");

                                if (publicGalleryCallback != null) {
                                    if (list.size() > 1) {
                                        Collections.sort(list, new Comparator<FirebasePaintingData>() {
                                            @Override
                                            public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                                                // Subtracting o1 from o2 orders by likes, highest
                                                // first: counts 3, 10 and 7 become 10, 7, 3.
                                                return o2.likesCount - o1.likesCount;
                                            }
                                        });
                                    }
                                    publicGalleryCallback.onPaintingsDataRetrieved(list);

                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("gallery-library", "initTopPaintingsData: Error: " + e.getMessage());
                                Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, e.getMessage());

                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                publicGalleryCallback.onPaintingsDataRetrieved(null);
                            }

                            @Override
                            public void onNext(FirebasePaintingData[] firebasePaintingData) {
                                Log.d("gallery-library", "initTopPaintingsData: new size: " + firebasePaintingData.length);
                                list.addAll(Arrays.asList(firebasePaintingData));
                            }
                        });


            }
        });
    }

    /**
     * Same flow as the top loader but for the current month's top list, again sorted by like
     * count, highest first.
     */
    public void initBestMonthPaintingsData(final PublicGalleryCallback publicGalleryCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowMONTH);

                final ArrayList<FirebasePaintingData> list = new ArrayList<>();

                //SEND REQUEST
                fireBaseLogicService = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.gallery.example/api/top/");


                Observable<FirebasePaintingData[]> call = fireBaseLogicService.getPaintings(activity.getPackageName() + "/" + DataType.TOP_MONTH);
                call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<FirebasePaintingData[]>() {
                            @Override
                            public void onCompleted() {
                                Log.d("gallery-library", "initBestMonthPaintingsData: onCompleted");

                                if (publicGalleryCallback != null) {
                                    if (list.size() > 1) {
                                        Collections.sort(list, new Comparator<FirebasePaintingData>() {
                                            @Override
                                            public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                                                return o2.likesCount - o1.likesCount;
                                            }
                                        });
                                    }
                                    publicGalleryCallback.onPaintingsDataRetrieved(list);

                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("gallery-library", "initBestMonthPaintingsData: Error: " + e.getMessage());
                                Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, e.getMessage());

                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                publicGalleryCallback.onPaintingsDataRetrieved(null);
                            }

                            @Override
                            public void onNext(FirebasePaintingData[] firebasePaintingData) {
                                Log.d("gallery-library", "initBestMonthPaintingsData: new size: " + firebasePaintingData.length);
                                list.addAll(Arrays.asList(firebasePaintingData));
                            }
                        });

            }
        });
    }

    /**
     * Rebuilds the signed-in user's own paintings from the key list stored on their user node.
     * Each key is looked up in the accepted location first, then the rejected one, then the plain
     * "paintings" location. The callback fires once every key is either found or counted as
     * missing in all three, and the result is sorted newest first with no status filter.
     */
    public void initUserPaintingsData(final PublicGalleryCallback publicGalleryCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowMY);

                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                // Keys whose painting is in no location, so the list completes without them.
                final AtomicInteger missing = new AtomicInteger();

                if (databaseReference != null) {

                    // The uid comes from preferences, so this reads whichever id init stored first
                    // for this install.
                    databaseReference.child(usersDirectory).child(PublicGalleryTools.getFirebaseUserUID(activity, preferencesGlobalKey)).child("userPaintings").addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final long size = dataSnapshot.getChildrenCount();
                                    Log.d("gallery-library", "User ASK size: " + size);

                                    // A user with no stored keys gets null rather than an empty
                                    // list, so callers cannot tell this case from a failed read.
                                    if (size == 0) {
                                        publicGalleryCallback.onPaintingsDataRetrieved(null);
                                    } else {
                                        for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                                            final String key = singleSnapshot.getValue(String.class);

                                            if (key != null) {

                                                // Lookups for different keys run at the same time
                                                // and finish in any order. That is why every branch
                                                // that adds an item checks for completion itself.
                                                databaseReference.child("paintings-accepted").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                                        if (fpd != null) {
                                                            list.add(fpd);
                                                            // Completion test: with 3 keys, 2 found and 1
                                                            // missing, 2 + 1 equals 3, and the list is
                                                            // delivered. The found list and the missing count
                                                            // only grow, so only the last lookup to finish meets
                                                            // the test.
                                                            if (size == list.size() + missing.get()) {
                                                                sortUserPaintigns(list, publicGalleryCallback);
                                                            }
                                                        } else {
                                                            databaseReference.child("paintings-rejected").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                    if (fpd != null) {
                                                                        list.add(fpd);
                                                                        if (size == list.size() + missing.get()) {
                                                                            sortUserPaintigns(list, publicGalleryCallback);
                                                                        }
                                                                    } else {
                                                                        databaseReference.child("paintings").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                                if (fpd != null) {
                                                                                    list.add(fpd);

                                                                                } else {
                                                                                    // A key counts as missing only after the last
                                                                                    // location also comes back empty, so the completion
                                                                                    // total can still be reached without that painting.
                                                                                    missing.incrementAndGet();
                                                                                }
                                                                                if (size == list.size() + missing.get()) {
                                                                                    sortUserPaintigns(list, publicGalleryCallback);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(DatabaseError databaseError) {

                                                                            }
                                                                        });
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }


                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // If the key list itself cannot be read, the callback gets
                                    // null right away.
                                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                                }
                            }
                    );
                } else {
                    // With no database reference the callback gets null at once, called on the
                    // AsyncTask thread rather than the main thread.
                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                }
            }
        });
    }

    /**
     * Sorts the user's own paintings newest first by date, using the same null-tolerant comparator
     * as the new-paintings loader, and delivers every status unfiltered.
     */
    private void sortUserPaintigns(final ArrayList<FirebasePaintingData> list, PublicGalleryCallback publicGalleryCallback) {
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<FirebasePaintingData>() {
                @Override
                public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                    if (o2 == null || o1 == null) {
                        return 0;
                    } else {
                        return Long.valueOf(o2.date).compareTo(o1.date);
                    }
                }
            });
        }
        publicGalleryCallback.onPaintingsDataRetrieved(list);
    }

    /**
     * Same three-location lookup as the own-paintings loader, but for any author uid given as an
     * argument. The gathered list goes through sortAuthorsPaintigns, so only accepted paintings,
     * ordered by likes, reach the callback. A null uid or database reference gives null.
     */
    public void initAuthorPaintingsData(final String authorUID, final PublicGalleryCallback publicGalleryCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowAuthor);

                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                // Keys whose painting is in no location, so the list completes without them.
                final AtomicInteger missing = new AtomicInteger();

                if (databaseReference != null && authorUID != null) {
                    final DatabaseReference refUserPaintings = databaseReference.child(usersDirectory).child(authorUID).child("userPaintings");
                    refUserPaintings.addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final long size = dataSnapshot.getChildrenCount();
                                    Log.d("gallery-library", "User " + authorUID + " ASK size: " + size);

                                    if (size == 0) {
                                        publicGalleryCallback.onPaintingsDataRetrieved(null);
                                    } else {
                                        for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                                            final String key = singleSnapshot.getValue(String.class);

                                            if (key != null) {

                                                databaseReference.child("paintings-accepted").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                                        if (fpd != null) {
                                                            list.add(fpd);
                                                            if (size == list.size() + missing.get()) {
                                                                sortAuthorsPaintigns(list, publicGalleryCallback);
                                                            }
                                                        } else {
                                                            databaseReference.child("paintings-rejected").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                    if (fpd != null) {
                                                                        list.add(fpd);
                                                                        if (size == list.size() + missing.get()) {
                                                                            sortAuthorsPaintigns(list, publicGalleryCallback);
                                                                        }
                                                                    } else {
                                                                        databaseReference.child("paintings").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                                if (fpd != null) {
                                                                                    list.add(fpd);

                                                                                } else {
                                                                                    missing.incrementAndGet();
                                                                                }
                                                                                if (size == list.size() + missing.get()) {
                                                                                    sortAuthorsPaintigns(list, publicGalleryCallback);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(DatabaseError databaseError) {

                                                                            }
                                                                        });
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }


                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                                }
                            }
                    );
                } else {
                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                }
            }
        });
    }

    /**
     * Keeps only paintings whose status is accepted (2), then orders them by likes, highest first.
     * For statuses [2, 1, 2] with likes [5, 9, 8], the result is 8 then 5. If nothing is accepted,
     * the callback gets an empty list rather than null.
     */
    private void sortAuthorsPaintigns(final ArrayList<FirebasePaintingData> list, PublicGalleryCallback publicGalleryCallback) {
        ArrayList<FirebasePaintingData> filteredList = new ArrayList<>();
        for (FirebasePaintingData paintingData : list) {
            Log.d("gallery-library", "filtering: " + paintingData.toString());
            if (paintingData.getProjectStatusId() == StatusAccepted) {
                filteredList.add(paintingData);
            }
        }

        if (filteredList.size() > 1) {
            Collections.sort(filteredList, new Comparator<FirebasePaintingData>() {
                @Override
                public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                    return o2.likesCount - o1.likesCount;
                }
            });
        }
        publicGalleryCallback.onPaintingsDataRetrieved(filteredList);
    }

    /**
     * Builds an author's liked list from their liked keys, checking only the accepted location for
     * each one. A key not found there counts as missing right away. The result passes through the
     * accepted-only, likes-descending filter, and an author with no liked keys gets null.
     */
    public void initAuthorLikedPaintings(final String authorUID, final PublicGalleryCallback publicGalleryCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowAuthorLiked);

                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                // Keys whose painting is in no location, so the list completes without them.
                final AtomicInteger missing = new AtomicInteger();

                if (databaseReference != null && authorUID != null) {
                    databaseReference.child(usersDirectory).child(authorUID).child("userLikedPaintings").addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final long size = dataSnapshot.getChildrenCount();
                                    Log.d("gallery-library", "User ASK size: " + size);

                                    if (size == 0) {
                                        publicGalleryCallback.onPaintingsDataRetrieved(null);
                                    } else {
                                        for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                                            final String key = singleSnapshot.getValue(String.class);

                                            if (key != null) {
                                                databaseReference.child("paintings-accepted").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                                        if (fpd != null) {
                                                            list.add(fpd);
                                                        } else {
                                                            missing.incrementAndGet();
                                                        }
                                                        if (size == list.size() + missing.get()) {
                                                            sortAuthorsPaintigns(list, publicGalleryCallback);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }


                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                                }
                            }
                    );
                } else {
                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                }
            }
        });
    }


    /**
     * Re-reads one painting by its stored key, first from the accepted location and then from
     * "paintings", and passes the fresh copy to onPaintingsDataChanged. If it is in neither place,
     * or a read is cancelled, the callback is never called. There is no null check on
     * databaseReference, so init must have finished first.
     */
    public void updateItemData(final FirebasePaintingData firebasePaintingData, final PublicGalleryCallback publicGalleryCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                databaseReference.child("paintings-accepted").child(firebasePaintingData.getDataKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                            if (publicGalleryCallback != null)
                                publicGalleryCallback.onPaintingsDataChanged(fpd);
                        } else {
                            databaseReference.child("paintings").child(firebasePaintingData.getDataKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        FirebasePaintingData fpd = dataSnapshot.getValue(FirebasePaintingData.class);
                                        if (publicGalleryCallback != null)
                                            publicGalleryCallback.onPaintingsDataChanged(fpd);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    /**
     * Changes the user node at users/<userKey> inside a transaction. Either key argument may be
     * null to skip that change. A new painting key is appended. A liked key is toggled: removed if
     * already there, otherwise appended, with the oldest entry dropped when the list is already at
     * pageRecordsLimit.
     */
    public void updateUserData(final String userKey, final String likedPaintingKey, final String newPaintingKey) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                databaseReference.child(usersDirectory).child(userKey).runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {

                        FirebaseUserData firebaseUserData = mutableData.getValue(FirebaseUserData.class);
                        // Firebase may first run the handler with a null local value. Returning it
                        // unchanged lets the transaction retry with the server copy, and a user
                        // node that truly does not exist stays absent.
                        if (firebaseUserData == null) {
                            return Transaction.success(mutableData);
                        } else {

                            if (newPaintingKey != null) {
                                firebaseUserData.userPaintings.add(newPaintingKey);
                            }

                            if (likedPaintingKey != null) {
                                if (firebaseUserData.userLikedPaintings.contains(likedPaintingKey)) {
                                    firebaseUserData.userLikedPaintings.remove(likedPaintingKey);
                                } else {
                                    // Keeps the list at the limit: with the default 200 and 200
                                    // entries, index 0 (the oldest) is dropped before the new key
                                    // is added, so the size stays 200.
                                    if (firebaseUserData.userLikedPaintings.size() >= pageRecordsLimit) {
                                        firebaseUserData.userLikedPaintings.remove(0);
                                    }
                                    firebaseUserData.userLikedPaintings.add(likedPaintingKey);
                                }
                            }


                            // Set value and report transaction success
                            mutableData.setValue(firebaseUserData);
                            return Transaction.success(mutableData);
                        }

                    }

                    // Only logs the outcome; the caller is not told whether the transaction
                    // committed.
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                        Log.d("gallery-library", "postTransaction:onComplete:" + "userKey: " + userKey);
                    }
                });
            }
        });


    }

    /**
     * Toggles a like in two places: the user's liked list through updateUserData, and a separate
     * transaction on every possible painting location. Each location where the record exists flips
     * the user's entry in its likes map and adjusts likesCount to match.
     */
    public void launchLikeAction(final String key, final String userUID) {
        Log.d("gallery-library", "like action launched: painting: " + key + " user: " + userUID);
        updateUserData(userUID, key, null);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                for (String ref : getPaintingsPossibleLocations()) {
                    databaseReference.child(ref).child(key).runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {

                            // The handler can run more than once when the transaction retries, so
                            // the preference write below may repeat. It always records the outcome
                            // of the last attempt: 1 after an unlike, 2 after a like, stored under
                            // the painting key.
                            FirebasePaintingData p = mutableData.getValue(FirebasePaintingData.class);
                            if (p == null) {
                                return Transaction.success(mutableData);
                            } else {

                                if (p.likes.containsKey(userUID)) {
                                    p.likesCount--;
                                    p.likes.remove(userUID);
                                    Preferences.putInteger(activity, key, 1, preferencesGlobalKey);
                                } else {
                                    p.likesCount++;
                                    p.likes.put(userUID, true);
                                    Preferences.putInteger(activity, key, 2, preferencesGlobalKey);
                                }

                                // Set value and report transaction success
                                mutableData.setValue(p);
                                return Transaction.success(mutableData);
                            }

                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                            Log.d("gallery-library", "postTransaction:onComplete:" + "lajk action: " + key);
                        }
                    });
                }
            }
        });

    }

    /**
     * Adds one to downloadsCount in every location that holds the painting. Each location has its
     * own transaction, so concurrent views from other devices are not lost.
     */
    public void launchViewAction(final String key) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                for (String ref : getPaintingsPossibleLocations()) {
                    databaseReference.child(ref).child(key).runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {

                            FirebasePaintingData p = mutableData.getValue(FirebasePaintingData.class);
                            if (p == null) {
                                return Transaction.success(mutableData);
                            } else {


                                p.downloadsCount++;
                                mutableData.setValue(p);
                                return Transaction.success(mutableData);
                            }
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                            Log.d("gallery-library", "postTransaction:onComplete:" + "view: " + key);
                        }
                    });
                }
            }
        });
    }

    /**
     * Validates the name first. It then checks the "user-names" index: a taken name, a failed read
     * or a missing database reference gives null. A free name creates the user node and the index
     * entry, then returns the new user. Validation failures call back on the AsyncTask thread, and
     * database results arrive through the listener.
     */
    public void checkUserNameAvailability(final String userName, final String userKey, final PublicGalleryCallback publicGalleryCallback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (!PublicGalleryTools.validateUserName(userName)) {
                    publicGalleryCallback.onUserDataChanged(null);
                } else if (databaseReference != null && userKey != null) {

                    databaseReference.child("user-names").child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                publicGalleryCallback.onUserDataChanged(null);
                            } else {
                                final FirebaseUserData newUser = new FirebaseUserData();
                                newUser.setDataKey(userKey);
                                newUser.setUserName(userName);

                                // setValue replaces the whole node at users/<userKey>, so any
                                // lists already stored there are replaced by the fresh user
                                // object.
                                databaseReference.child(usersDirectory).child(userKey).setValue(newUser);
                                // The name index entry is what makes this name show as taken in
                                // later availability checks.
                                databaseReference.child("user-names/" + userName).setValue(userName);

                                publicGalleryCallback.onUserDataChanged(newUser);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            publicGalleryCallback.onUserDataChanged(null);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "No database reference, restart application", Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "no_reference_error");

                            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }
                    });
                    publicGalleryCallback.onUserDataChanged(null);
                }
            }
        });
    }

    /**
     * Older availability check that queries users by their userName field instead of the name
     * index. It runs on the calling thread and writes no index entry, and a cancelled query leaves
     * the callback uncalled.
     */
    @Deprecated
    public void checkUserNameAvailabilityOld(final String userName, final String userKey, final PublicGalleryCallback publicGalleryCallback) {
        Query query = databaseReference.child(usersDirectory).orderByChild("userName").equalTo(userName);
        final ArrayList<FirebaseUserData> list = new ArrayList<>();

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    FirebaseUserData firebaseUserData = dataSnapshot.getValue(FirebaseUserData.class);
                    list.add(firebaseUserData);
                }

                if (publicGalleryCallback != null) {
                    if (list.size() > 0) {
                        publicGalleryCallback.onUserDataChanged(null);
                    } else {
                        FirebaseUserData newUser = new FirebaseUserData();
                        newUser.setDataKey(userKey);
                        newUser.setUserName(userName);

                        databaseReference.child(usersDirectory).child(userKey).setValue(newUser);
                        publicGalleryCallback.onUserDataChanged(newUser);
                    }
                }
                Log.d("gallery-library", "my list size: " + list.size());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Removes each registered listener from the reference it was attached to, then empties all
     * three collections so the next gallery session starts with none.
     */
    private void detachCallbacksAndSyncs() {

        Log.d("gallery-library", "detaching callbacks..");
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : callbacksToDetach.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }

        for (Map.Entry<DatabaseReference, ChildEventListener> entry : callbacksToDetachChild.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }

        callbacksToDetach.clear();
        callbacksToDetachChild.clear();
        syncedReferences.clear();
    }

    /**
     * UI-side like for accepted paintings only. It flips the like on the local item first, updates
     * the star image and the count text so the screen reacts at once, then starts the server
     * transaction and logs analytics. Items of any other status are left untouched.
     */
    public void launchLikeAction(FirebasePaintingData item, ImageView imageView, String userUID, TextView likes, Context context) {


        if (item.getProjectStatusId() == StatusAccepted) {

            if (item.likes.containsKey(userUID)) {
                item.likesCount--;
                item.likes.remove(userUID);
                imageView.setImageResource(R.drawable.rating_star_empty);
            } else {
                item.likesCount++;
                item.likes.put(userUID, true);
                imageView.setImageResource(R.drawable.rating_star_full);
            }

            // The displayed count comes from the locally adjusted item, not from the server, so it
            // can differ until the list reloads.
            likes.setText(PublicGalleryTools.formatNumbers(item.getLikesCount()));

            //Send transaction
            launchLikeAction(item.getDataKey(), userUID);

            // Obtain the Firebase Analytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "like");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            Anayltics.logPublicGalleryEvent(context, Anayltics.PGLikeAction);
        }
    }

    /**
     * UI-side view for accepted paintings only: logs analytics, increments the local
     * downloadsCount, and starts the transactions that raise the stored count.
     */
    public void launchViewAction(FirebasePaintingData item, Context context) {

        if (item.getProjectStatusId() == StatusAccepted) {
            Log.d("gallery-library", "View action launched: key: " + item.getDataKey());


            // Obtain the Firebase Analytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "view");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            Anayltics.logPublicGalleryEvent(context, Anayltics.PGViewAction);

            item.downloadsCount++;
            launchViewAction(item.getDataKey());
        }



    }


    /**
     * True only when a uid is stored in preferences and the item's likes map contains it; the
     * stored uid is read twice.
     */
    public boolean isStarSelected(FirebasePaintingData item, Context context) {
        return PublicGalleryTools.getFirebaseUserUID(context, preferencesGlobalKey) != null && item.getLikes().containsKey(PublicGalleryTools.getFirebaseUserUID(context, preferencesGlobalKey));
    }

    /**
     * Call when leaving the gallery so the database stops sending events to listeners registered
     * for it.
     */
    public void onPublicGalleryExit() {
        detachCallbacksAndSyncs();
    }

    public String getLocalTempDirectory() {
        return localTempDirectory;
    }

    /**
     * Null until initDB has run after sign-in.
     */
    public DatabaseReference getDatabaseReference() {
        return databaseReference;
    }

    public AmazonS3Client getAmazonS3Client() {
        return amazonS3Client;
    }

    /**
     * Lets callers swap in their own client; the next init replaces it again, because initDB
     * always builds a new one.
     */
    public void setAmazonS3Client(AmazonS3Client amazonS3Client) {
        this.amazonS3Client = amazonS3Client;
    }

    /**
     * Fluent holder for init settings; each setter returns the builder for chaining. init reads
     * the private fields directly, which Java allows for a nested class, and any field left unset
     * keeps the default given here.
     */
    public static class PublicGalleryBuilder {
        private String awsBucketName = "example-bucket";
        private String firebaseDirectory = "test-public-directory";
        private String paintingsDirectory = "paintings";
        private String newContentDirectory = null;
        private String usersDirectory = "users";
        /**
         * Default cap for a user's liked-paintings list, applied in updateUserData.
         */
        private int pageRecordsLimit = 200;
        private String localDirectory = "LocalDirectoryTest";
        /**
         * Megabytes the temp directory may reach before onResume wipes it.
         */
        private int localTempDirectorySizeMB = 10;
        private String preferencesGlobalKey = "prefs-common";
        private boolean isPersistence = false;
        private boolean isDebugLogger = false;
        /**
         * When true, init skips the settings requests, leaving appVersion at 0 and the month path
         * computed from the device clock.
         */
        private boolean disableLoadingSettings = false;

        public PublicGalleryBuilder setAwsBucketName(String awsBucketName) {
            this.awsBucketName = awsBucketName;
            return this;
        }

        public PublicGalleryBuilder setFireBaseDirectory(String fireBaseDirectory) {
            this.firebaseDirectory = fireBaseDirectory;
            return this;
        }

        public PublicGalleryBuilder setFireBasePaintingsDirectory(String paintingsDirectory) {
            this.paintingsDirectory = paintingsDirectory;
            return this;
        }

        public PublicGalleryBuilder setFireBaseUsersDirectory(String usersDirectory) {
            this.usersDirectory = usersDirectory;
            return this;
        }

        public PublicGalleryBuilder setPageRecordsLimit(int pageRecordsLimit) {
            this.pageRecordsLimit = pageRecordsLimit;
            return this;
        }

        public PublicGalleryBuilder setLocalDirectory(String localDirectory) {
            this.localDirectory = localDirectory;
            return this;
        }

        public PublicGalleryBuilder setPreferencesGlobalKey(String preferencesGlobalKey) {
            this.preferencesGlobalKey = preferencesGlobalKey;
            return this;
        }

        public PublicGalleryBuilder setLocalTempDirectorySizeMB(int localTempDirectorySizeMB) {
            this.localTempDirectorySizeMB = localTempDirectorySizeMB;
            return this;
        }

        public PublicGalleryBuilder setPersistenceEnabled(boolean isPersistence) {
            this.isPersistence = isPersistence;
            return this;
        }

        public PublicGalleryBuilder setDebugLogger(boolean isDebugLogger) {
            this.isDebugLogger = isDebugLogger;
            return this;
        }

        public PublicGalleryBuilder disableLoadingSettings(boolean disableLoadingSettings) {
            this.disableLoadingSettings = disableLoadingSettings;
            return this;
        }
        /**
         * Defaults to null; init copies the value as is.
         */
        public PublicGalleryBuilder setNewContentDirectory(String newContentDirectory) {
            this.newContentDirectory = newContentDirectory;
            return this;
        }
    }
}
