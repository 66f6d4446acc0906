/*
 * Checks two things on scaled frames. First, the screen size ScaleAndCropConsts looks up for a set
 * of device qualifiers. Second, ScaleAndCropImage scales a half-red, half-blue 800x1280 source and
 * crops it to that size, with each side cut by its own amount.
 */
package pl.oblevia.talkingcats.scaleandcrop;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleAndCropTest {

    private static Point lookUp(String qualifiers) {
        // The configuration of the running application is replaced on every call, before the
        // lookup reads it.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        return ScaleAndCropConsts.getResSizePoint(context);
    }

    @Test
    public void screenSizeIsLookedUpWithTheBarAddedAndLandscapeTurned() {
        assertEquals(new Point(320, 480), lookUp("w320dp-h480dp-port-mdpi"));
        // 720x1088 px leaves out a 48dp bar, 96 px at density 2
        assertEquals(new Point(720, 1184), lookUp("w360dp-h544dp-port-xhdpi"));
        // A landscape screen comes back turned, as width 320 by height 480.
        assertEquals(new Point(320, 480), lookUp("w480dp-h320dp-land-mdpi"));
        assertEquals(new Point(320, 480), lookUp("w480dp-h272dp-land-mdpi"));
        // 300x500 dp at mdpi comes back as 480x800.
        assertEquals(new Point(480, 800), lookUp("w300dp-h500dp-port-mdpi"));
    }

    @Test
    public void framesAreScaledThenCutFromTheirOwnSides() {
        // left half red, right half blue; 320x480 takes 365x488 then cuts left 19, right 26, bottom 8
        Bitmap source = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red fills x from 0 to 400 over the blue, so the colour edge starts exactly at the
        // source's middle.
        new Canvas(source).drawRect(0, 0, 400, 1280, red);

        // The entry for 320x480 holds the scaled size and the four cut amounts.
        Bitmap out = ScaleAndCropImage.getInstance().scaleAndCrop(source,
                ScaleAndCropConsts.resizeConsts.get(new Point(320, 480)));

        assertEquals(320, out.getWidth());
        assertEquals(480, out.getHeight());
        // the colour edge sits at 365 / 2 - 19 = 163.5, not at 156.5 as with the sides swapped
        assertEquals(Color.RED, out.getPixel(160, 240));
        // Pixels 160 and 166 sit on either side of 163.5. With the sides swapped, the edge would
        // be at 156.5 and pixel 160 would be blue.
        assertEquals(Color.BLUE, out.getPixel(166, 240));
        // The 540x960 entry yields a frame 540 wide.
        assertEquals(540, ScaleAndCropImage.getInstance().scaleAndCrop(source,
                ScaleAndCropConsts.resizeConsts.get(new Point(540, 960))).getWidth());
    }
}
