/*
 * Sends app-rater, public-gallery and referral events to Crashlytics Answers as custom events,
 * each carrying the caller's string in an "event" attribute. The rater and gallery methods also
 * log a Firebase Analytics SELECT_CONTENT event with that same string as the content type. The
 * public static strings are the event texts callers pass in; they are not final, so any code can
 * reassign them.
 */
package com.tellato.android.common.tools;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Anayltics {

    public static String ShowAppRaterDialog = "Show rater dialog";
    public static String AppRaterDialogClickRate = "Click rate";
    public static String AppRaterDialogClickNo = "Click no";
    public static String AppRaterDialogClickDismiss = "Click dont show";

    public static String PGEnter = "Enter";
    public static String PGLikeAction = "Like action";
    public static String PGViewAction = "View action";
    public static String PGSendPicture = "Send picture";
    public static String PGShowNEW = "Show NEW tab";
    public static String PGShowTOP = "Show TOP tab";
    public static String PGShowMONTH = "Show MONTH tab";
    public static String PGShowMY = "Show MY tab";
    public static String PGShowAuthor = "Show Author's tab";
    public static String PGShowAuthorLiked = "Show Author's liked tab";

    /**
     * In Firebase, rater and gallery events share the one SELECT_CONTENT event and differ only by
     * the CONTENT_TYPE string. In Answers they are separated by the custom event name.
     */
    public static void logAppRaterEvent(Context context, String event){
        Answers.getInstance().logCustom(new CustomEvent("App Rater")
                .putCustomAttribute("event",event));
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,event);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public static void logPublicGalleryEvent(Context context, String event){
        Answers.getInstance().logCustom(new CustomEvent("Public Gallery")
                .putCustomAttribute("event",event));
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,event);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Goes to Answers only; context is not used here, so referral events never reach Firebase.
     */
    public static void logCrossPromoReferral(Context context,String event){
        Answers.getInstance().logCustom(new CustomEvent("Cross Promo Referrals")
                .putCustomAttribute("event",event));
    }

    public static void logInstallReferral(Context context,String event){
        Answers.getInstance().logCustom(new CustomEvent("Install Referrals")
                .putCustomAttribute("event",event));
    }
}
