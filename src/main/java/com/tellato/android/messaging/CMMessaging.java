package com.tellato.android.messaging;

import android.content.Context;

/**
 * Messaging set-up kept for the services and the charger receiver: the app calls
 * {@link #initialise(Context, boolean, String...)} once, e.g. from its Application or first
 * activity.
 */
public class CMMessaging {

    private static Context mContext;
    private static boolean mInitialised = false;
    private static boolean mDebug = false;
    private static String[] mCustomTopics;

    /**
     * @param context      any context of the app; its application context is kept
     * @param debug        true registers the token with the push registry on each new token
     * @param customTopics topics subscribed besides the package topic (dots become underscores)
     */
    public static void initialise(Context context, boolean debug, String... customTopics) {
        mContext = context.getApplicationContext();
        mDebug = debug;
        mCustomTopics = customTopics;
        mInitialised = true;
    }

    public static boolean isInitialised() {
        return mInitialised;
    }

    public static boolean isInitialisedDebug() {
        return mInitialised && mDebug;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static String[] getCustomTopics() {
        return mCustomTopics;
    }
}
