package com.tellato.android.crosspromo.domain;

/**
 * One cross-promo ad as the backend sends it (JSON read by Gson) and as the local cache keeps it:
 * a title, the link opened on a tap, the icon's URL, an optional drawable id bundled with the app,
 * and the promoted app's package and key that a click report carries.
 */
public class LinkedAd {

    private String title;
    private String link;
    private String imgUrl;
    private Integer resource;
    private String appName;
    private String crossPromoKey;
    private String adLocation;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    /**
     * The icon's URL.
     */
    public String getImgResource() {
        return imgUrl;
    }

    /**
     * A drawable id to show instead of the downloaded icon, or null.
     */
    public Integer getResource() {
        return resource;
    }

    public String getAppName() {
        return appName;
    }

    public String getCrossPromoKey() {
        return crossPromoKey;
    }

    public String getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(String adLocation) {
        this.adLocation = adLocation;
    }

    @Override
    public String toString() {
        return title;
    }
}
