/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no device or
 * registry serves. Something drawn on top of a MapView.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * Called by the MapView on every draw, first with shadow true and then with shadow false.
	 * Draws nothing by default.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
