/*
 * Wraps one private SharedPreferences file opened in the constructor. Each setter writes a single
 * key with apply(), and each getter returns the caller's default when the key is absent.
 */
package com.tellato.apprater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values of one named preferences file.
 */
public class PrefsHelper {

    private final SharedPreferences mPrefs;

    public PrefsHelper(String name, Context context) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value) {
        // apply() stores the value in memory at once and writes to disk later, so a read through
        // the same file right after already sees it.
        mPrefs.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void setValue(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public String getValue(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public boolean getValue(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public int getValue(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }
}
