/** Stand-in for the Google Mobile Ads SDK's AdSize (not the real SDK). */
package com.google.android.gms.ads;

public class AdSize {

    /** Width -1: the parent's full width. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    /** A size in dp. */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
