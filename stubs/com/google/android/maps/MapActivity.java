/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no device or
 * registry serves. An Activity that hosts a MapView; it adds nothing but the route question.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Tells whether the activity shows route information; every subclass answers for itself. */
	protected abstract boolean isRouteDisplayed();
}
