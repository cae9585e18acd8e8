/*
 * Paints a SIZE by SIZE square in one colour from the canvas origin; the square sits right and
 * below that point, not centred on it, and set recolours the same instance in place.
 */
package com.syrivan.ui.ar.paintable;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A 2x2 dot of one colour, painted from its origin.
 */
public class PaintablePoint extends PaintableObject {
	private static final float SIZE = 2f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintablePoint(int color, boolean fill) {
		set(color, fill);
	}

	public void set(int color, boolean fill) {
		paint.setColor(color);
		// With STROKE only the square's edge is traced.
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	@Override
	public void paint(Canvas canvas) {
		canvas.drawRect(0, 0, SIZE, SIZE, paint);
	}

	@Override
	public float getWidth() {
		return SIZE;
	}

	@Override
	public float getHeight() {
		return SIZE;
	}
}
