/** Stand-in for the AppLovin SDK's AppLovinSdk (not the real SDK). */
package com.applovin.sdk;

import android.content.Context;
import android.os.Bundle;

public class AppLovinSdk {

    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /** Nothing to start: each load reads the SDK key itself. */
    public static void initializeSdk(Context context) {
    }

    /**
     * The callers pass no id: the SDK key is the app manifest's meta-data "applovin.sdk.key",
     * read at each call.
     */
    public static AppLovinSdk getInstance(Context context) {
        Bundle metaData = context.getApplicationInfo().metaData;
        return new AppLovinSdk(metaData == null ? null : metaData.getString("applovin.sdk.key"));
    }

    /** True when the SDK key is not empty, so loads can succeed. */
    public boolean hasSdkKey() {
        return sdkKey != null && !sdkKey.isEmpty();
    }
}
