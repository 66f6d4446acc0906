/*
 * Background job that rebuilds the app's private image files. It deletes every file in the private
 * files directory, then decodes each listed asset, scales and crops it with the parameters for
 * this screen, and writes it back under the same name, publishing percent progress. Progress,
 * errors and the result go to the context only if it implements ScaleAndCropTaskInterface.
 */
package pl.oblevia.talkingcats.scaleandcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScaleAndCropTask extends IgnitedAsyncTask<Context, Void, Integer, Boolean> {

	Context context;
	
	@Override
	protected Boolean run(Void... params) throws Exception {
		
		try {
			// The field must be set before prepareImagesCache, since removeAllFiles and
			// prepareFrames read it.
			context = getContext();
		
			prepareImagesCache();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}		
	
	@Override
	protected void onCompleted(Context ctx, Boolean result) {

		if (ctx instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface) ctx).scaleAndCropFinished(result);
		}
	}

	@Override
	protected void onError(Context ctx, Exception e) {
		e.printStackTrace();
		if (ctx instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface) ctx).scaleAndCropError(e.getMessage());
		}
	}

	@Override
	protected void onProgress(Context ctx, Integer... percent) {
		super.onProgress(ctx, percent);

		if (ctx instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface) ctx).scaleAndCropProgress(percent[0]);
		}
	}
	
	private void prepareFrames() throws IOException {
		
		Point resPoint = ScaleAndCropConsts.getResSizePoint(context);
		
		// getResSizePoint only returns table keys, so this lookup finds an entry.
		ScaleAndCropParams scaleAndCropParams = ScaleAndCropConsts.resizeConsts.get(resPoint);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		for (int f = 0; f < ScaleAndCropConsts.filesToScaleAndCrop.size(); f++) {
			
			String frame = ScaleAndCropConsts.filesToScaleAndCrop.get(f);
			Bitmap bitmap;
			try (InputStream in = context.getAssets().open(frame)) {
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			}

			// A fresh copy for each file keeps changes from reaching the shared table entry.
			ScaleAndCropParams scaleAndCropParamsNew = new ScaleAndCropParams(scaleAndCropParams);
			
			// smaller source images are scaled proportionally and not cropped
			if ((bitmap.getWidth() < ScaleAndCropConsts.sourceSizePoint.x)&&(bitmap.getHeight() < ScaleAndCropConsts.sourceSizePoint.y))  {
				
				scaleAndCropParamsNew.zeroCuts();
				// Only images smaller on both sides take this branch. Example: a 400x640 image
				// against 720x1360 gives factors 0.5 and 0.5, so it is scaled to 360x680 and not
				// cropped.
				scaleAndCropParamsNew.scaleX *= ((float)bitmap.getWidth()/ScaleAndCropConsts.sourceSizePoint.x);
				scaleAndCropParamsNew.scaleY *= ((float)bitmap.getHeight()/ScaleAndCropConsts.sourceSizePoint.y);
			}
			
			Bitmap scaledAndCropped = ScaleAndCropImage.getInstance().scaleAndCrop(bitmap, scaleAndCropParamsNew);
			FileOutputStream out = context.openFileOutput(frame, Context.MODE_PRIVATE);
			// The extension picks the format; the quality value has no effect for PNG.
			if (getFileExt(frame).equalsIgnoreCase("jpg")) {
				scaledAndCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				scaledAndCropped.compress(Bitmap.CompressFormat.PNG, 90, out);
			}
			out.close();
			// Integer division: with 238 files the first reports 0 and the last 100.
			int percent = (f+1)*100/ScaleAndCropConsts.filesToScaleAndCrop.size();
			publishProgress(percent);
		}	

	}
	
	private void prepareImagesCache() throws IOException {
		
		// Clearing first removes any file left over from an earlier run before new ones are
		// written.
		removeAllFiles();
		prepareFrames();		
	}

	private void removeAllFiles() {
		File dir = context.getFilesDir();
		for (String entry : context.fileList()) {
			File f = new File(dir, entry);
			if (f.exists()) {
				f.delete();
			}
		}
	}	
	
	public String getFileExt(String fileName) {

		// lastIndexOf returns -1 when there is no dot, so the whole name comes back; "cap3.png"
		// gives "png".
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		return ext;
	}	


}
