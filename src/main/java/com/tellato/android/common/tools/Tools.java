package com.tellato.android.common.tools;

import android.graphics.BitmapFactory;

/**
 * Small helpers for sizing bitmaps.
 */
public final class Tools {

    private Tools() {
    }

    /** A width and height in pixels. */
    public static class Dimension {
        public final int width;
        public final int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The largest power of two that keeps both sides of the decoded image (bounds read into
     * options) at least as large as the requested ones. 1 when the image is not larger.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
