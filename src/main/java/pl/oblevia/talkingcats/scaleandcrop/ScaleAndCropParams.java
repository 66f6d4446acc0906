/*
 * Mutable holder of a target scale size and four edge crop amounts. The values are floats so the
 * scale can be multiplied by a fractional ratio, and the copy constructor lets a caller adjust one
 * image's copy without changing the shared table entry.
 */
package pl.oblevia.talkingcats.scaleandcrop;

public class ScaleAndCropParams {

	public float scaleX;
	public float scaleY;
	public float cutBottom;
	public float cutLeft;
	public float cutRight;
	public float cutTop;
	
	public ScaleAndCropParams(ScaleAndCropParams sacp) {
		
		this.scaleX = sacp.scaleX;
		this.scaleY = sacp.scaleY;
		this.cutBottom = sacp.cutBottom;
		this.cutLeft = sacp.cutLeft;
		this.cutRight = sacp.cutRight;
		this.cutTop = sacp.cutTop;
	}
	
	/**
	 * The order here is left, right, top, bottom, unlike crop's left, top, right, bottom.
	 */
	public ScaleAndCropParams(int scaleX, int scaleY, int cutLeft, int cutRight, int cutTop, int cutBottom) {
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.cutBottom = cutBottom;
		this.cutLeft = cutLeft;
		this.cutRight = cutRight;
		this.cutTop = cutTop;
	}
	
	/**
	 * Keeps the scale size; only the crop amounts are cleared.
	 */
	public void zeroCuts() {
		
		this.cutBottom = 0;
		this.cutLeft = 0;
		this.cutRight = 0;
		this.cutTop = 0;
	}
	
	@Override
	public String toString() {
		
		return "[ W: " + scaleX + " H: " + scaleY + " L: " + cutLeft + " R: " + cutRight + " T: " + cutTop + " B: " + cutBottom + " ]";
	}

}
