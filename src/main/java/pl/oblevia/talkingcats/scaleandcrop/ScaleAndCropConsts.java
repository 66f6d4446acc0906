/*
 * Holds the static lookup data for preparing bundled images to fit a screen: a table from portrait
 * screen sizes to scale-and-crop parameters, and the list of asset file names to process. The
 * static initializer fills both when the class loads, so callers read them directly.
 * getResSizePoint measures the default display, turns it into a portrait key and returns a size
 * present in the table, falling back to 480x800.
 */
package pl.oblevia.talkingcats.scaleandcrop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScaleAndCropConsts {
	
	static {
		
		// These fields have no initializers, so the values assigned here survive; giving them one
		// (even null) would run after this block and overwrite the data.
		prepareResizeConstsInfo();
		prepareFilesInfo();
	}

	public static Hashtable<Point, ScaleAndCropParams> resizeConsts;
	public static ArrayList<String> filesToScaleAndCrop;
	public static Point sourceSizePoint = new Point(800, 1280); 	
	
	private static void prepareResizeConstsInfo() {
	
		resizeConsts = new Hashtable<Point, ScaleAndCropParams>();
	
		// Arguments are scaled width, height, then cutLeft, cutRight, cutTop, cutBottom. Each
		// entry is meant to leave the key's size: 720x1360 minus 33 top and 47 bottom gives
		// 720x1280, and 638x1088 minus 19+19 and 24+40 gives 600x1024. The 1080x1920 entry shares
		// the 720x1280 result.
		resizeConsts.put(new Point(1080, 1920), new ScaleAndCropParams(720, 1360, 0, 0, 33, 47));	
		resizeConsts.put(new Point(720, 1280), new ScaleAndCropParams(720, 1360, 0, 0, 33, 47));
		resizeConsts.put(new Point(720, 1184), new ScaleAndCropParams(720, 1264, 0, 0, 33, 47));
		

		resizeConsts.put(new Point(600, 1024), new ScaleAndCropParams(638, 1088, 19, 19, 24, 40));

		resizeConsts.put(new Point(540, 960), new ScaleAndCropParams(540, 1020, 0, 0, 22, 38));

		resizeConsts.put(new Point(480, 854), new ScaleAndCropParams(484, 910, 2, 2, 19, 37));

		resizeConsts.put(new Point(480, 800), new ScaleAndCropParams(512, 840, 16, 16, 14, 26));

		resizeConsts.put(new Point(320, 480), new ScaleAndCropParams(365, 488, 19, 26, 0, 8));
		
		resizeConsts.put(new Point(240, 400), new ScaleAndCropParams(275, 432, 18, 17, 15, 17));

		resizeConsts.put(new Point(240, 320), new ScaleAndCropParams(304, 320, 30, 34, 0, 0));
	}
	
	private static void prepareFilesInfo() {
		
		filesToScaleAndCrop = new ArrayList<String>();
		// Builds 216 JPEG frames, 20 PNG files and two more PNGs, 238 names in all; this order is
		// the processing and progress order.
		for (int f = 1;f <= 216 ; f++)
			filesToScaleAndCrop.add(f + ".jpg");
		for (int f = 1;f <= 20 ; f++)
			filesToScaleAndCrop.add("cap" + f + ".png");
		filesToScaleAndCrop.add("none.png");
		filesToScaleAndCrop.add("none1.png");
	}
	
	public static Point getResSizePoint(Context ctx) {
		
		
       	WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

       	Display display = wm.getDefaultDisplay();

       	int width = display.getWidth(); // deprecated
       	int height = display.getHeight(); // deprecated

       	
    	boolean horizontal = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	
    	// 48 dp in pixels, used as a second try on the long side; at density 3.0 it is 144, so a
    	// measured 1080x1776 matches the 1080x1920 key.
    	int statusBarHeight = (int) (48 * ctx.getResources().getDisplayMetrics().density);

    	Point sizePoint;
		if ((!horizontal)) {
			sizePoint = new Point(width, height);
			if (resizeConsts.containsKey(sizePoint)) return sizePoint;
           
			sizePoint = new Point(width, height + statusBarHeight);
			if (resizeConsts.containsKey(sizePoint)) return sizePoint;
		} else {
			// In landscape the sides are swapped so the key is always portrait, width before
			// height.
			sizePoint = new Point(height, width);
			if (resizeConsts.containsKey(sizePoint)) return sizePoint;

			sizePoint = new Point(height + statusBarHeight, width);
			if (resizeConsts.containsKey(sizePoint)) return sizePoint;
		}

		// The fallback is itself a table key, so a get with any returned point finds parameters.
		return new Point(480, 800);
	}		

}
