/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no device or
 * registry serves. Turns map points into screen pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/**
	 * Puts the pixel of the point, relative to the MapView's top left corner, into out (a new
	 * Point when out is null) and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);
}
