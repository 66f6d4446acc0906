/*
 * Thin static wrappers over Android SharedPreferences that read or write one typed value in a
 * preferences file named by the caller. Each call looks the file up by preferencesGlobalKey with
 * MODE_MULTI_PROCESS, so a reader must pass the same name as the writer to see its values. Writes
 * go through apply(), which updates the in-memory copy at once and saves to disk in the background
 * without reporting failure.
 */
package com.tellato.gallery_library.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * Entry names for callers; nothing in this class reads them.
     */
    public static class Keys {
        public static String Glow = "glow-check";
        public static String ItemToUnlock = "item-for-unlock";
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private Preferences() {
    }

    public static int getInteger(Context context, String key, int defaultValue, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(key, defaultValue);
    }

    public static void putInteger(Context context, String key, int val, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, val).apply();
    }

    /**
     * Returns defaultValue, which may be null, when the key is absent; a key stored with another
     * type makes SharedPreferences throw ClassCastException.
     */
    public static String getString(Context context, String key, String defaultValue, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String val, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val).apply();
    }

    /**
     * The Boolean default is unboxed for the SharedPreferences call, so passing null throws
     * NullPointerException rather than returning null.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * val is unboxed for putBoolean, so a null val throws NullPointerException before anything is
     * written.
     */
    public static void putBoolean(Context context, String key, Boolean val, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, val).apply();
    }

    /**
     * The stored value is a primitive long boxed on return, so the result is never null.
     */
    public static Long getLong(Context context, String key, long defaultValue, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        return prefs.getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long val, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, val).apply();
    }

    public static Float getFloat(Context context, String key, float defaultValue, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        return prefs.getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float val, String preferencesGlobalKey) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesGlobalKey, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, val).apply();
    }
}
