package com.syrivan.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws a pin for every location of the LocationViewers at its projected point, with the
 * location's name in a box above the pin.
 */
public class MapLocationOverlay extends Overlay {

	private final LocationViewers locationViewers;
	private final float density;
	private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Point point = new Point();

	public MapLocationOverlay(LocationViewers locationViewers) {
		this.locationViewers = locationViewers;
		density = locationViewers.getResources().getDisplayMetrics().density;

		pinPaint.setColor(Color.rgb(0xD0, 0x20, 0x20));
		pinPaint.setStrokeWidth(2 * density);
		boxPaint.setColor(Color.WHITE);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Draws on the plain pass only; the pins cast no shadow. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (MapLocation location : locationViewers.getMapLocations()) {
			projection.toPixels(location.getPoint(), point);
			drawPin(canvas, point.x, point.y);
			if (location.getName() != null) {
				drawTitle(canvas, location.getName(), point.x, point.y - 30 * density);
			}
		}
	}

	/** A head 20 dp above the point on a stem down to the point. */
	private void drawPin(Canvas canvas, float x, float y) {
		float headY = y - 20 * density;
		canvas.drawLine(x, y, x, headY, pinPaint);
		canvas.drawCircle(x, headY, 7 * density, pinPaint);
		canvas.drawCircle(x, y, 2 * density, pinPaint);
	}

	/** The text centred on x, in a white box whose bottom edge is at bottom. */
	private void drawTitle(Canvas canvas, String title, float x, float bottom) {
		float padding = 4 * density;
		float halfWidth = textPaint.measureText(title) / 2 + padding;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float top = bottom - (fm.descent - fm.ascent) - 2 * padding;
		RectF box = new RectF(x - halfWidth, top, x + halfWidth, bottom);
		canvas.drawRoundRect(box, padding, padding, boxPaint);
		canvas.drawRoundRect(box, padding, padding, borderPaint);
		canvas.drawText(title, x, bottom - padding - fm.descent, textPaint);
	}
}
