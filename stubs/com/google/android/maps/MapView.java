/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no device or
 * registry serves. It keeps a centre, a zoom level and overlays, and draws a plain background
 * with the overlays on top: no tiles, no network.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	/** Side of a Web-Mercator tile in pixels; the world is TILE_SIZE * 2^zoom pixels wide. */
	private static final double TILE_SIZE = 256;

	/** Mercator cannot show the poles; latitudes are kept within this bound. */
	private static final double MAX_LATITUDE = 85.05112878;

	/** Size used when the parent leaves the size open. */
	private static final int DEFAULT_SIZE_DP = 256;

	private static final int BACKGROUND_COLOR = 0xFFEAE6DE;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
			double x = (worldX(in) - worldX(center)) * worldSize + getWidth() / 2.0;
			double y = (worldY(in) - worldY(center)) * worldSize + getHeight() / 2.0;
			out.set((int) Math.round(x), (int) Math.round(y));
			return out;
		}
	};

	/** Built from code; the API key is not used, as nothing is fetched. */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	/** Built from layout XML. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoomLevel;
	}

	/** Longitude as a fraction of the world width, 0 at -180 and 1 at 180. */
	private static double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	/** Latitude as a Web-Mercator fraction of the world height, 0 at the top. */
	private static double worldY(GeoPoint point) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Takes all the room the parent offers, or DEFAULT_SIZE_DP when the size is left open. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(size, widthMeasureSpec), getDefaultSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}
}
