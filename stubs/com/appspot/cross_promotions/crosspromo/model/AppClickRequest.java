/**
 * Stand-in for the cross-promo backend's AppClickRequest model (not the real generated client):
 * the fields of a click or referral report, sent as JSON.
 */
package com.appspot.cross_promotions.crosspromo.model;

public class AppClickRequest {

    private String appName;
    private String clickedAppName;
    private String crossPromoKeyString;
    private String adLocation;

    public AppClickRequest setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AppClickRequest setClickedAppName(String clickedAppName) {
        this.clickedAppName = clickedAppName;
        return this;
    }

    public AppClickRequest setCrossPromoKeyString(String crossPromoKeyString) {
        this.crossPromoKeyString = crossPromoKeyString;
        return this;
    }

    public AppClickRequest setAdLocation(String adLocation) {
        this.adLocation = adLocation;
        return this;
    }
}
