/*
 * Gathers the ad network settings an app hands to the ads library, grouped by network as plain
 * public fields. Each builder-style method writes only its own network's group, so the calls can
 * come in any order, and calling one twice keeps the second call's values. Nothing is checked: ids
 * may be null and weights may be any int, negative included.
 */
package com.tellato.android.ads;

/**
 * The ad networks an app uses: ids, the start weight ("probability") and the exit weight ("end
 * probability") of each. Each call stores its values and returns this config, so calls chain. A
 * network left unset keeps null ids and weight 0, and AdsWrapper skips it.
 */
public class AdsConfig {

    public String appNextPlacementId;
    public int appNextProbability;
    public int appNextEndProbability;

    public String supersonicAppKey;
    public int superSonicProbability;
    public int superSonicEndProbability;

    /**
     * AdMob has a start weight only; its reward, native and banner units have no weight of their
     * own.
     */
    public String admobInterstitialAdUnit;
    public int adMobProbability;
    public String admobAdrewardAdUnit;
    public String admobNativeAdUnit;
    public String admobBannerAdUnit;

    /**
     * AppLovin is set by weights alone; no id for it is kept here.
     */
    public int applovinProbability;
    public int applovinEndProbability;

    public String fbInterstitialId;
    public String fbNativeId;
    public int fbProbability;
    public int fbEndProbability;
    public String fbBannerId;

    /**
     * Chartboost, like Vungle below, has a start weight only and no exit weight field.
     */
    public String chartboostAppId;
    public String chartboostAppSignature;
    public int chartboostProbability;

    public String startAppDevId;
    public String startAppAppId;
    public int startAppProbability;
    public int startAppEndProbability;

    public String adColonyAppId;
    public String adColonyZoneId;
    /**
     * A separate zone from adColonyZoneId, but set by the same adColony call.
     */
    public String adColonyAdrewardsZoneId;
    public int adColonyProbability;
    public int adColonyEndProbability;

    public String vungleAppId;
    public String vungleAppPlacementId;
    public int vungleProbability;

    public AdsConfig appnext(String placementId, int probability, int endProbability) {
        appNextPlacementId = placementId;
        appNextProbability = probability;
        appNextEndProbability = endProbability;
        return this;
    }

    public AdsConfig superSonic(String appKey, int probability, int endProbability) {
        supersonicAppKey = appKey;
        superSonicProbability = probability;
        superSonicEndProbability = endProbability;
        return this;
    }

    /**
     * Writes all four AdMob fields at once, so passing null for a unit clears a value set by an
     * earlier call. The banner unit is left to admobBannerAdUnit.
     */
    public AdsConfig admobInterstitialAdUnit(String interstitialAdUnit, int probability, String adrewardAdUnit, String nativeAdUnit) {
        admobInterstitialAdUnit = interstitialAdUnit;
        adMobProbability = probability;
        admobAdrewardAdUnit = adrewardAdUnit;
        admobNativeAdUnit = nativeAdUnit;
        return this;
    }

    /**
     * Writes only the banner field, so neither this call nor admobInterstitialAdUnit undoes the
     * other, whatever their order.
     */
    public AdsConfig admobBannerAdUnit(String bannerAdUnit) {
        admobBannerAdUnit = bannerAdUnit;
        return this;
    }

    public AdsConfig applovin(int probability, int endProbability) {
        applovinProbability = probability;
        applovinEndProbability = endProbability;
        return this;
    }

    public AdsConfig fb(String interstitialId, String nativeId, int probability, int endProbability) {
        fbInterstitialId = interstitialId;
        fbNativeId = nativeId;
        fbProbability = probability;
        fbEndProbability = endProbability;
        return this;
    }

    /**
     * Like admobBannerAdUnit, it touches only the banner field and leaves the ids and weights set
     * by fb as they are.
     */
    public AdsConfig fbBannerAdUnit(String bannerId) {
        fbBannerId = bannerId;
        return this;
    }

    public AdsConfig chartboost(String appId, String appSignature, int probability) {
        chartboostAppId = appId;
        chartboostAppSignature = appSignature;
        chartboostProbability = probability;
        return this;
    }

    public AdsConfig startApp(String devId, String appId, int probability, int endProbability) {
        startAppDevId = devId;
        startAppAppId = appId;
        startAppProbability = probability;
        startAppEndProbability = endProbability;
        return this;
    }

    public AdsConfig adColony(String appId, String zoneId, String adrewardsZoneId, int probability, int endProbability) {
        adColonyAppId = appId;
        adColonyZoneId = zoneId;
        adColonyAdrewardsZoneId = adrewardsZoneId;
        adColonyProbability = probability;
        adColonyEndProbability = endProbability;
        return this;
    }

    public AdsConfig vungle(String appId, String placementId, int probability) {
        vungleAppId = appId;
        vungleAppPlacementId = placementId;
        vungleProbability = probability;
        return this;
    }
}
