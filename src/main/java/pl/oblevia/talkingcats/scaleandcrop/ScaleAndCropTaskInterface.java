/*
 * Callbacks a context implements to receive the task's progress, errors and result.
 */
package pl.oblevia.talkingcats.scaleandcrop;

public interface ScaleAndCropTaskInterface {
	
	public void scaleAndCropProgress(Integer percent);
	public void scaleAndCropError(String errorMsg);
	public void scaleAndCropFinished(Boolean isOk);

}
