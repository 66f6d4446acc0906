/*
 * Static helpers for the gallery: network and Google Play services checks, user-name validation,
 * pixel and dp conversion, reading the stored user id and name, and compact number formatting. The
 * user lookups delegate to Preferences.getString with fixed entry names inside a caller-named
 * preferences file and return null when nothing is stored. formatNumbers relies on the suffixes
 * map, filled once in the static block, to pick the scale for each value.
 */
package com.tellato.gallery_library.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tellato.gallery_library.Const;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class PublicGalleryTools implements Const {

    public static final String PrefsPublicKey = "prefs-public-key";

    /**
     * Sorted thresholds mapped to their suffix, so floorEntry in formatNumbers finds the largest
     * threshold not above a value.
     */
    public static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    private PublicGalleryTools() {
    }

    public static String getAwsAccessKey() {
        return Pass.decrypt("AgQaDAMRdB5hHgsQdHsbAQ4PEh4=");
    }

    public static String getAwsSecretKey() {
        return Pass.decrypt("OygdAyA0GT4lIgYzDwAqHCg1KDYZOWIxLxYdOWIrCBkEfT0sMRsjDw==");
    }

    /**
     * Checks Wi-Fi first, then mobile; any exception, such as a null connectivity service, yields
     * false, as does neither network being connected.
     */
    public static Boolean isNetAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                return true;
            }
            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean notEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Rejects any name containing one of the listed characters; the first six are those Firebase
     * Realtime Database disallows in keys, and space is rejected too. A null name throws
     * NullPointerException.
     */
    public static boolean validateUserName(String userName) {
        String[] forbidden = {".", "#", "$", "[", "]", "/", " "};
        for (String forbiddenCharacter : forbidden) {
            if (userName.contains(forbiddenCharacter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * On a user-resolvable problem shows Google's error dialog with request code 1, otherwise only
     * logs; either way any result other than SUCCESS returns false.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        boolean check = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 1).show();
            } else {
                Log.i("gallery-library", "This device is not supported.");
            }
            check = false;

        }
        return check;
    }

    /**
     * Uses the system display density and truncates toward zero: at density 2.0, 15 px gives 7 dp;
     * dpToPx below truncates the same way.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    public static String getFirebaseUserUID(Context context, String preferencesGlobalKey) {
        return Preferences.getString(context, "prefs-user-uuid", null, preferencesGlobalKey);
    }

    public static String getUserName(Context context, String preferencesGlobalKey) {
        return Preferences.getString(context, "prefs-user-name", null, preferencesGlobalKey);
    }

    public static String formatNumbers(long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so it is shifted up by one before the
        // sign is handled.
        if (value == Long.MIN_VALUE) return formatNumbers(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatNumbers(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // truncated is the scaled value times ten: 1234 with divisor 1000 gives 1234 / 100 = 12,
        // and 15000 gives 150.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only below ten units of the suffix and only when the tenths digit is
        // non-zero: 12 gives 1.2k, 10 gives 1k, 150 gives 15k.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
}
