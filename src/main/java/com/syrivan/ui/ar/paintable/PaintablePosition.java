package com.syrivan.ui.ar.paintable;

import android.graphics.Canvas;

/**
 * Paints another object with its origin moved to (x, y), then turned by rotation degrees and
 * scaled by scale about that point.
 */
public class PaintablePosition extends PaintableObject {
	private PaintableObject obj;
	private float x;
	private float y;
	private float rotation;
	private float scale;

	public PaintablePosition(PaintableObject obj, float x, float y, float rotation, float scale) {
		set(obj, x, y, rotation, scale);
	}

	public void set(PaintableObject obj, float x, float y, float rotation, float scale) {
		this.obj = obj;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.scale = scale;
	}

	@Override
	public void paint(Canvas canvas) {
		if (canvas == null || obj == null) {
			return;
		}
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(rotation);
		canvas.scale(scale, scale);
		obj.paint(canvas);
		canvas.restore();
	}

	@Override
	public float getWidth() {
		return obj.getWidth() * scale;
	}

	@Override
	public float getHeight() {
		return obj.getHeight() * scale;
	}
}
