package com.syrivan.ui.ar.paintable;

import android.graphics.Canvas;

/**
 * Something that paints itself on a canvas, from its own origin, within getWidth() x getHeight().
 */
public abstract class PaintableObject {

	public abstract void paint(Canvas canvas);

	public abstract float getWidth();

	public abstract float getHeight();
}
