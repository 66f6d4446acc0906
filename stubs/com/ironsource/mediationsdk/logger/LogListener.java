/** Stand-in for the IronSource SDK's LogListener (not the real SDK). */
package com.ironsource.mediationsdk.logger;

public interface LogListener {

    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
