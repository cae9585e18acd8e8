package com.syrivan.ui.ar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syrivan.ui.ar.data.ARData;
import com.syrivan.ui.ar.paintable.PaintableRadarPoints;

/**
 * The radar in the top right corner: a disc with a dot per marker within the radius, turned so
 * that the camera direction points up, the camera's view sector, and the radius under it.
 */
public class Radar {
	/** Radar units: PaintableRadarPoints paints in a 160 x 160 square. */
	public static final float RADIUS = 80f;
	private static final float MARGIN = 8f;

	private final PaintableRadarPoints radarPoints = new PaintableRadarPoints();
	private final MixState state = new MixState();
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Radar() {
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.argb(128, 0, 0, 0));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1f);
		linePaint.setColor(Color.argb(160, 255, 255, 255));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(12f);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Draws the radar at the right edge of a screen screenWidth pixels wide. One radar unit is one
	 * density-independent pixel.
	 */
	public void draw(Canvas canvas, int screenWidth) {
		if (canvas == null) {
			return;
		}
		float density = Resources.getSystem().getDisplayMetrics().density;
		float left = screenWidth / density - radarPoints.getWidth() - MARGIN;

		canvas.save();
		canvas.scale(density, density);
		canvas.translate(left, MARGIN);

		canvas.drawCircle(RADIUS, RADIUS, RADIUS, backgroundPaint);
		canvas.drawCircle(RADIUS, RADIUS, RADIUS, linePaint);

		// The points are laid out north up (x east, y south); turning them by -bearing puts the
		// camera direction up.
		state.calcPitchBearing(ARData.getRotationMatrix());
		canvas.save();
		canvas.rotate(-state.bearing, RADIUS, RADIUS);
		radarPoints.paint(canvas);
		canvas.restore();

		// edges of the camera's view
		double half = Math.toRadians(Marker.VIEW_ANGLE / 2f);
		float dx = (float) (RADIUS * Math.sin(half));
		float dy = (float) (RADIUS * Math.cos(half));
		canvas.drawLine(RADIUS, RADIUS, RADIUS - dx, RADIUS - dy, linePaint);
		canvas.drawLine(RADIUS, RADIUS, RADIUS + dx, RADIUS - dy, linePaint);

		canvas.drawText(ARData.getZoomLevel() + " км", RADIUS, 2 * RADIUS - textPaint.ascent() + 2f, textPaint);
		canvas.restore();
	}
}
