package com.tellato.android.ads.domain;

/**
 * A cross-promo ad as the native ad slots render it: title, link and icon URL.
 */
public class CrossPromoAd {

    private final String title;
    private final String link;
    private final String imgResource;

    public CrossPromoAd(String title, String link, String imgResource) {
        this.title = title;
        this.link = link;
        this.imgResource = imgResource;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImgResource() {
        return imgResource;
    }

    @Override
    public String toString() {
        return title;
    }
}
