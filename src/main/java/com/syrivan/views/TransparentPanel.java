/*
 * A LinearLayout that paints a translucent dark rounded rectangle with a thin light border behind
 * its children. The constructor fixes the paints and the corner radius from the display density,
 * and dispatchDraw reuses one RectF on every frame.
 */
package com.syrivan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn on a translucent dark panel with rounded corners and a thin light border.
 */
public class TransparentPanel extends LinearLayout {
	private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF drawRect = new RectF();
	private final float cornerRadius;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 5 dp, so 10 px at density 2; the border's stroke width below is 1 dp in the same way.
		cornerRadius = 5 * density;
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setColor(Color.argb(180, 30, 30, 30));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density);
		borderPaint.setColor(Color.argb(200, 255, 255, 255));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A stroke straddles its path, so insetting by half its width keeps the border inside the
		// view. At density 2 a 100x50 view gets the rect (1, 1, 99, 49).
		float inset = borderPaint.getStrokeWidth() / 2f;
		drawRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, innerPaint);
		canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, borderPaint);
		// Children draw after both rectangles, so they sit on top of the panel.
		super.dispatchDraw(canvas);
	}
}
