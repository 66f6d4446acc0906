/** Stand-in for Google Play services' Result (not the real library): anything with a Status. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
