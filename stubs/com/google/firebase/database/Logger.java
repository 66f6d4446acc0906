/** Stand-in for the Firebase Realtime Database Logger (not the real SDK): the log levels. */
package com.google.firebase.database;

public interface Logger {

    enum Level {
        DEBUG, INFO, WARN, ERROR, NONE
    }
}
