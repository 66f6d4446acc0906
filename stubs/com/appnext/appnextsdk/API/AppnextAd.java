/** Stand-in for the AppNext SDK's AppnextAd, one native ad (not the real SDK). */
package com.appnext.appnextsdk.API;

public class AppnextAd {

    private final String adTitle;
    private final String imageURL;
    private final String imageURLWide;
    private final String packageName;

    AppnextAd(String adTitle, String imageURL, String imageURLWide, String packageName) {
        this.adTitle = adTitle;
        this.imageURL = imageURL;
        this.imageURLWide = imageURLWide;
        this.packageName = packageName;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageURLWide() {
        return imageURLWide;
    }

    String getPackageName() {
        return packageName;
    }
}
