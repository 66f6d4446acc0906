/**
 * Stand-in for the Firebase Realtime Database annotation IgnoreExtraProperties (not the real
 * SDK). This stand-in's mapper (Gson) skips stored keys with no field in any case.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
