/** Stand-in for the AppLovin SDK's AppLovinAd, one loaded ad (not the real SDK). */
package com.applovin.sdk;

public class AppLovinAd {

    private final AppLovinAdType type;

    public AppLovinAd(AppLovinAdType type) {
        this.type = type;
    }

    public AppLovinAdType getType() {
        return type;
    }
}
