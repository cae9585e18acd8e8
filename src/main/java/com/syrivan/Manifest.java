/*
 * Holds the camera permission name as a string constant.
 */
package com.syrivan;

public final class Manifest {

	public static final class permission {
		public static final String CAMERA = "android.permission.CAMERA";
	}
}
