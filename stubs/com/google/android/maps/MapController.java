/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no device or
 * registry serves. Moves and zooms the MapView it belongs to.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** There are no tiles to animate, so the map jumps to the point at once. */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Sets the zoom level, clamped to 1..21, and returns the level now in use. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** Zooms in one level; false when already at the closest level. */
	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return mapView.setZoom(old + 1) != old;
	}

	/** Zooms out one level; false when already at the farthest level. */
	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return mapView.setZoom(old - 1) != old;
	}
}
