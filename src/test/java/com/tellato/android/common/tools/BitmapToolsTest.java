/*
 * Checks BitmapTools under Robolectric's native graphics mode, where pixels are real, along three
 * paths. Assets are decoded once, then cached and optionally subsampled. Bitmaps are written
 * encrypted under an AES key and read back only with that key. External JPEGs are subsampled
 * toward a requested size and turned upright by their EXIF orientation. redOverBlue gives every
 * test a known colour layout, and isRed/isBlue use loose thresholds because JPEG compression
 * shifts colours.
 */
package com.tellato.android.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A width x height picture, red in its top half and blue in its bottom half. */
    private static Bitmap redOverBlue(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Fills rows 0 up to height/2, so a 20x10 picture is red in rows 0–4 and blue in rows 5–9.
        new Canvas(bitmap).drawRect(0, 0, width, height / 2f, red);
        return bitmap;
    }

    private static boolean isRed(int pixel) {
        // Loose bounds tolerate JPEG colour drift, unlike the exact equality used for the lossless
        // PNG round trip.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    @Test
    public void assetIsDecodedOnceThenServedFromCacheSizedAndSampled() {
        Bitmap first = BitmapTools.getBitmapFromAsset(context, "1.jpg");
        assertNotNull(first);
        assertEquals(800, first.getWidth());
        assertEquals(1280, first.getHeight());
        // The same instance on a second call shows the first decode is cached by asset name.
        assertSame(first, BitmapTools.getBitmapFromAsset(context, "1.jpg"));

        // The size comes back as the full 800x1280, the same as the full decode.
        Tools.Dimension size = BitmapTools.getBitmapSizeFromAsset(context, "1.jpg");
        assertEquals(800, size.width);
        assertEquals(1280, size.height);

        // Asking for 200x320 from 800x1280 is exactly a quarter on each side, so the sampled
        // result has that size.
        Bitmap sampled = BitmapTools.getBitmapFromAsset(context, "1.jpg", 200, 320);
        assertEquals(200, sampled.getWidth());
        assertEquals(320, sampled.getHeight());
    }

    @Test
    public void encodedBitmapComesBackOnlyWithItsKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        File file = new File(context.getFilesDir(), "secret.png");

        BitmapTools.encodeBitmap(redOverBlue(20, 10), file.getPath(), key, "png");
        // The file holds ciphertext, so a plain decode returns null.
        assertNull("stored encrypted", BitmapTools.fileToBitmap(file.getPath()));

        Bitmap back = BitmapTools.decodeBitmap(file.getPath(), key);
        assertEquals(20, back.getWidth());
        assertEquals(10, back.getHeight());
        // PNG is lossless, so exact colours survive: (10,2) lies in red rows 0–4 and (10,7) in
        // blue rows 5–9.
        assertEquals(Color.RED, back.getPixel(10, 2));
        assertEquals(Color.BLUE, back.getPixel(10, 7));

        // A different generated key fails to decrypt and yields null; no exception reaches the
        // test.
        assertNull(BitmapTools.decodeBitmap(file.getPath(), generator.generateKey()));
        // a key that AES refuses leaves the stored picture as it was
        BitmapTools.encodeBitmap(redOverBlue(4, 4), file.getPath(), new SecretKeySpec(new byte[5], "AES"), "png");
        assertEquals(20, BitmapTools.decodeBitmap(file.getPath(), key).getWidth());
        // A missing file also gives null.
        assertNull(BitmapTools.fileToBitmap(new File(context.getFilesDir(), "missing").getPath()));
    }

    /** A 400x200 JPEG with the given EXIF orientation, read toward 100x100. */
    private Bitmap readJpeg(int orientation) throws Exception {
        File file = new File(context.getFilesDir(), "photo" + orientation + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // 400x200 picture: red rows 0–99, blue rows 100–199; quality 95 keeps colours well within
        // the thresholds.
        redOverBlue(400, 200).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // Only the EXIF header changes; the stored pixels stay landscape, so any turning must come
        // from the tag.
        exif.saveAttributes();
        // The 100x100 target drives the sample size, not the final shape.
        return BitmapTools.getBitmapFromExternalFile(context, file.getPath(), 100, 100);
    }

    @Test
    public void externalJpegIsSampledToFitThenTurnedUprightByItsExifOrientation() throws Exception {
        // The height asks for 2, the width then for 4: 100x50 before turning.
        Bitmap normal = readJpeg(ExifInterface.ORIENTATION_NORMAL);
        assertEquals(100, normal.getWidth());
        assertEquals(50, normal.getHeight());
        // At 100x50, red covers rows 0–24 and blue rows 25–49; rows 10 and 40 sit well inside each
        // band.
        assertTrue(isRed(normal.getPixel(50, 10)) && isBlue(normal.getPixel(50, 40)));

        // Turned a quarter clockwise: the red top ends on the right.
        Bitmap right = readJpeg(ExifInterface.ORIENTATION_ROTATE_90);
        // The quarter turn swaps the sides to 50x100.
        assertEquals(50, right.getWidth());
        assertEquals(100, right.getHeight());
        // At mid-height 50, x=40 lies in the right half and x=10 in the left.
        assertTrue(isRed(right.getPixel(40, 50)) && isBlue(right.getPixel(10, 50)));

        Bitmap upsideDown = readJpeg(ExifInterface.ORIENTATION_ROTATE_180);
        assertEquals(100, upsideDown.getWidth());
        // Half a turn keeps 100 wide but puts blue on top.
        assertTrue(isBlue(upsideDown.getPixel(50, 10)) && isRed(upsideDown.getPixel(50, 40)));

        Bitmap left = readJpeg(ExifInterface.ORIENTATION_ROTATE_270);
        assertEquals(50, left.getWidth());
        // The opposite quarter turn puts red on the left instead.
        assertTrue(isRed(left.getPixel(10, 50)) && isBlue(left.getPixel(40, 50)));

        // A mirrored orientation is not turned.
        Bitmap flipped = readJpeg(ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        assertEquals(100, flipped.getWidth());
        // Width 100 and a red top show the picture was not rotated.
        assertTrue(isRed(flipped.getPixel(50, 10)));
    }
}
