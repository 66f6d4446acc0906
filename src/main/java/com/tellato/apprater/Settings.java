package com.tellato.apprater;

/**
 * Implemented by the app rater classes. Their settings are kept in the "AppRater" preferences
 * file through {@link PrefsHelper}.
 */
public interface Settings {
}
