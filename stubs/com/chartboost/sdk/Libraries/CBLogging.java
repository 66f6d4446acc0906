/** Stand-in for the Chartboost SDK's CBLogging (not the real SDK). */
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        ALL
    }
}
