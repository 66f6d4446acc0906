/** Stand-in for the Facebook Audience Network SDK's banner AdSize (not the real SDK). */
package com.facebook.ads;

public class AdSize {

    /** A full-width banner 50 dp high, and the 320x50 dp one (-1 width: the parent's). */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_320_50 = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
