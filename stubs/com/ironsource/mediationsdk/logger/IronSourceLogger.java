/** Stand-in for the IronSource SDK's IronSourceLogger (not the real SDK). */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {

    /** Where a log line comes from. */
    public enum IronSourceTag {
        API
    }
}
