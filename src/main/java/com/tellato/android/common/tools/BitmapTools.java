/*
 * Loads bitmaps from app assets, external files and encrypted files, and writes bitmaps back as
 * compressed or encrypted bytes. One asset loader uses a static LRU cache that is sized in
 * kilobytes. The other asset loaders skip the cache: one reads only the image bounds and one
 * downsamples to a requested size. External files are downsampled and then rotated to match their
 * EXIF orientation. Encryption and decryption go through EncryptionTool with a caller-supplied
 * SecretKey, while the byte-based reads and writes use getFileTyByteArray and bytesToFile. Most
 * failures are logged and end in a null result or a skipped write rather than an exception.
 */
package com.tellato.android.common.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.tellato.android.common.security.EncryptionTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.SecretKey;

public class BitmapTools {

    public static String TAG = "cc-common";

    private BitmapTools() {}

    /**
     * Maximum heap in kilobytes, read once at class load. For example, a 256 MB heap gives 262144,
     * and initializeCache then allots 262144 / 6 = 43690 KB.
     */
    static final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Created lazily by the first getBitmapFromAsset(Context, String) call; the other loaders
     * never touch it.
     */
    static LruCache<String, Bitmap> mMemoryCache = null;

    /**
     * The asset path is the cache key, so repeated calls for one path return the same Bitmap
     * instance while it stays cached. Callers should therefore not recycle it.
     */
    public static Bitmap getBitmapFromAsset(Context context, String imageFile) {
        if (mMemoryCache == null) {
            initializeCache();
        }
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        if (mMemoryCache != null) {
            bitmap = mMemoryCache.get(imageFile);
            if (bitmap != null) return bitmap;
        }
        try {
            InputStream istr = assetManager.open(imageFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            istr.reset();
            bitmap = BitmapFactory.decodeStream(istr, new Rect(0, 0,options.outWidth,options.outHeight), options);
            istr.close();
            if (mMemoryCache != null) {
                mMemoryCache.put(imageFile, bitmap);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading asset" + imageFile, e);
        }
        return bitmap;
    }

    /**
     * Same decode as the cached loader, but the result is neither looked up nor stored, so it
     * takes no cache space and evicts nothing.
     */
    public static Bitmap getBitmapFromAssetNoCache(Context context, String imageFile) {
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(imageFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            istr.reset();
            bitmap = BitmapFactory.decodeStream(istr, new Rect(0, 0,options.outWidth,options.outHeight), options);
            istr.close();
        } catch (IOException e) {
            Log.e(TAG, "Error reading asset" + imageFile, e);
        }
        return bitmap;
    }

    private static void initializeCache(){
        // Use 1/6th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 6;

        // sizeOf reports kilobytes so entries are weighed against the kilobyte budget. For
        // example, a 1000x1000 ARGB_8888 bitmap has 4,000,000 bytes and counts as 3906.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Reads only the header (inJustDecodeBounds), so no pixel memory is allocated. Returns null if
     * the asset cannot be opened.
     */
    public static Tools.Dimension getBitmapSizeFromAsset(Context context, String imageFile) {
        AssetManager assetManager = context.getAssets();

        Tools.Dimension r = null;
        try {
            InputStream istr = assetManager.open(imageFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeStream(istr, null, options);
            r = new Tools.Dimension(options.outWidth,options.outHeight);
            istr.close();
        } catch (IOException e) {
            Log.e(TAG, "Error reading asset" + imageFile, e);
        }
        return r;
    }

    /**
     * Makes two passes over one stream. The first reads only the dimensions, which
     * Tools.calculateInSampleSize turns into a sample factor; the second decodes at that reduced
     * size. The result is not cached.
     */
    public static Bitmap getBitmapFromAsset(Context context, String imageFile, int reqWidth, int reqHeight) {
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(imageFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeStream(istr, null, options);
            options.inSampleSize = Tools.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inScaled = true;
            options.inJustDecodeBounds = false;
            // Rewinds past the header consumed by the bounds pass, so the full decode starts from
            // the beginning of the asset.
            istr.reset();
            bitmap = BitmapFactory.decodeStream(istr, new Rect(0, 0,reqWidth,reqHeight), options);
            istr.close();
        } catch (IOException e) {
            Log.e(TAG, "Error reading asset: " + imageFile, e);
        }
        return bitmap;
    }

    /**
     * Reads the orientation from EXIF first. If that fails, the error is logged, the image is
     * treated as unrotated and decoding still goes ahead.
     */
    public static Bitmap getBitmapFromExternalFile(Context context, String imageFile, int reqWidth, int reqHeight) {
        int rotationDegrees = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            rotationDegrees = exifToDegrees(exifOrientation);
        } catch (IOException e) {
            Log.e(TAG, "Failed to check rotation", e);
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // Decodes at 2 bytes per pixel instead of 4, which halves memory but drops alpha and some
        // colour depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        // The factor comes from height first and is replaced by the width ratio if the width would
        // still exceed reqWidth. Example: a 4000 wide by 3000 high image with request 1000x1000
        // gives round(3000/1000) = 3. The expected width 4000/3 = 1333 is over 1000, so the factor
        // becomes round(4000/1000) = 4 (about 1000x750). Rounding can leave the result larger than
        // requested: height 1400 against 1000 gives 1.
        if (height > reqHeight) {
            inSampleSize = Math.round((float)height / (float)reqHeight);
        }
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Log.d(TAG, "Reading: " + height + "x" + width + " versus " + options.outHeight + "x" + options.outWidth + " inSampleSize: "+inSampleSize+ " rotation: " + rotationDegrees);
        Bitmap source = BitmapFactory.decodeFile(imageFile, options);
        Bitmap correctRotationBitmap = source;
        // Rotate according to the EXIF orientation
        if(rotationDegrees != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            correctRotationBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
        }
        return correctRotationBitmap;
    }

    /**
     * Any orientation other than the three plain rotations, including mirrored ones, maps to 0, so
     * those images are left unrotated.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /* File to bitmap conversion */
    public static Bitmap fileToBitmap(String fileName){
        Log.i(TAG, "fileToBitmap: " + fileName );

        byte[] decodedBytes = getFileTyByteArray(fileName);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, getDefaultOptions());
    }

    /**
     * Always JPEG at quality 70, so transparency is lost and every save recompresses the image.
     */
    public static void bitmapToFile(Bitmap bitmap, String filename){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        byte[] bitmapData = bos.toByteArray();

        bytesToFile(bitmapData, filename);
    }

    /* Forward encode for bitmap */
    public static void encodeBitmap(Bitmap bitmap, String filename, SecretKey key, String imgType){
        byte[] fileData = null;


        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (imgType.compareTo("png") == 0) {
            Log.i(TAG, "We have type PNG");
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, bos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        }
        byte[] bitmapData = bos.toByteArray();

        try {
            fileData = EncryptionTool.encodeFile(key, bitmapData, null);
        } catch (Exception ex){
            Log.e(TAG, "Exception in file encoding", ex);
            return;
        }
        bytesToFile(fileData, filename);
    }


    /* Reverse decode for file */
    public static Bitmap decodeBitmap(String filename, SecretKey key){
        Bitmap bitmap = null;
        byte[] fileEncodedData = getFileTyByteArray(filename);
        byte[] decodedBytes = null;
        try {
            decodedBytes = EncryptionTool.decodeFile(key, fileEncodedData, null);
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, getDefaultOptions());
        }catch (Exception ex)
        {
            Log.e(TAG, "Exception in file decoding", ex);
        }
        return bitmap;
    }


    /**
     * A new options object per call, because BitmapFactory writes outWidth and outHeight back into
     * the object it is given.
     */
    public static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /**
     * The array is sized from File.length, which is 0 for a missing file. Read errors are printed
     * and the array is returned as it is, so callers get an empty or zero-filled array rather than
     * an exception.
     */
    public static byte[] getFileTyByteArray(String fileName){

        File file = new File(fileName);
        byte[] bytes = new byte[(int) file.length()];

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            //convert file into array of bytes
            fileInputStream.read(bytes);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Creates or truncates the file at fileName. Failures are printed rather than thrown, and the
     * finally block closes the stream whether or not the write succeeded.
     */
    private static void bytesToFile(byte[] bitmapData, String fileName){
        FileOutputStream fos = null;
        File f = new File(fileName);

        try {
            fos = new FileOutputStream(f);
            fos.write(bitmapData);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null ){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
