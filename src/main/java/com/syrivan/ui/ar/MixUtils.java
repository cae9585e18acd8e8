package com.syrivan.ui.ar;

/**
 * Small geometry helpers for the AR screen.
 */
public class MixUtils {

	/**
	 * Angle in degrees (-180..180] of the vector from (centerX, centerY) to (pointX, pointY),
	 * counted from the first axis towards the second: (1,0) gives 0, (0,1) gives 90, (0,-1) gives -90.
	 */
	public static float getAngle(float centerX, float centerY, float pointX, float pointY) {
		return (float) Math.toDegrees(Math.atan2(pointY - centerY, pointX - centerX));
	}
}
