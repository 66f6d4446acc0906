package com.tellato.android.common.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return Tools.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void inSampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAtLeastRequested() {
        assertEquals(1, sample(100, 100, 200, 200));
        assertEquals(4, sample(800, 1280, 200, 320));
        assertEquals(2, sample(800, 1280, 300, 300));
        // Only the width is larger, and halving would make the height too small.
        assertEquals(1, sample(1000, 100, 100, 100));
    }
}
