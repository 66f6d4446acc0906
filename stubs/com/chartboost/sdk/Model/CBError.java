/** Stand-in for the Chartboost SDK's CBError (not the real SDK). */
package com.chartboost.sdk.Model;

public class CBError {

    /** Why an ad could not be loaded or shown. */
    public enum CBImpressionError {
        /** The app id or signature was empty, or nothing was cached to show. */
        NO_AD_FOUND
    }
}
