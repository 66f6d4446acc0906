/*
 * Scales and crops bitmaps through one lazily created shared instance. Scaling uses
 * createScaledBitmap with filtering off, and cropping removes the given number of pixels from each
 * edge. scaleAndCrop applies crop amounts to the scaled image, while cropAndScale applies them to
 * the source before scaling.
 */
package pl.oblevia.talkingcats.scaleandcrop;

import android.graphics.Bitmap;

public class ScaleAndCropImage {

	// singleton begin
    private static volatile ScaleAndCropImage instance = null;

    /**
     * Returns singleton class instance
     */
    public static ScaleAndCropImage getInstance() {
        if (instance == null) {
            synchronized (ScaleAndCropImage.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances; volatile makes the new instance visible to other
                // threads.
                if (instance == null) {
                    instance = new ScaleAndCropImage();
                }
            }
        }
        return instance;
    }

	private ScaleAndCropImage() {
	}
	// singleton end

    public Bitmap crop(Bitmap bitmap, int cutLeft, int cutTop, int cutRight, int cutBottom) {

		int x = cutLeft;
		int y = cutTop;
		// The remaining width and height must stay positive and the cut inside the bitmap, or
		// createBitmap throws. Example: 720x1360 with top 33 and bottom 47 gives a 720x1280 region
		// starting at y 33.
		int w = bitmap.getWidth()-cutLeft-cutRight;
		int h = bitmap.getHeight()-cutTop-cutBottom;
    	return Bitmap.createBitmap(bitmap, x, y, w, h);
    }	
	
    public Bitmap scale(Bitmap bitmap, int scaleX, int scaleY) {
    	
    	return Bitmap.createScaledBitmap(bitmap, scaleX, scaleY, false);
    }	
	
    public Bitmap scaleAndCrop(Bitmap bitmap, int scaleX, int scaleY, int cutLeft, int cutTop, int cutRight, int cutBottom) {
    	
		Bitmap b = Bitmap.createScaledBitmap(bitmap, scaleX, scaleY, false);
        return crop(b, cutLeft, cutTop, cutRight, cutBottom);
    }	
    
    public Bitmap scaleAndCrop(Bitmap bitmap, ScaleAndCropParams scaleAndCropParams) {
    	
		Bitmap b = Bitmap.createScaledBitmap(bitmap, (int)scaleAndCropParams.scaleX, (int)scaleAndCropParams.scaleY, false);
        // The float fields are truncated to int, and they are passed by name into crop's left,
        // top, right, bottom order, which differs from the params constructor's order.
        return crop(b, (int)scaleAndCropParams.cutLeft, (int)scaleAndCropParams.cutTop, (int)scaleAndCropParams.cutRight, (int)scaleAndCropParams.cutBottom);
    }	
    
    
    public Bitmap cropAndScale(Bitmap bitmap, int cutLeft, int cutTop, int cutRight, int cutBottom, int scaleX, int scaleY) {
    	
		Bitmap b = crop(bitmap, cutLeft, cutTop, cutRight, cutBottom);
		return Bitmap.createScaledBitmap(b, scaleX, scaleY, false);
    }	
}
