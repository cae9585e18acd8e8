/*
 * Reflects the state of a Pager. setPager registers the indicator as that pager's only listener,
 * replacing any listener set before. A page change just redraws, while a page count change also
 * re-measures, because the width depends on the number of dots. Until setPager is called the count
 * is zero, so the view measures to its padding alone and draws nothing.
 */
package com.syrivan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of its Pager, centred in the view; the current page's dot is
 * drawn dark and the others light.
 */
public class PageIndicator extends View implements OnPageChangeListener {

	private static final int CURRENT_COLOR = Color.rgb(0x50, 0x50, 0x50);
	private static final int OTHER_COLOR = Color.rgb(0xC0, 0xC0, 0xC0);

	private final float radius;
	private final float gap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Pager pager;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp; at density 2, each dot has a 6 px radius with 12 px between dots.
		radius = 3 * density;
		gap = 6 * density;
	}

	/** Shows the pages of pager and listens to it from now on. */
	public void setPager(Pager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageChange(Pager pager) {
		invalidate();
	}

	@Override
	public void onPageCountChange(Pager pager) {
		requestLayout();
		invalidate();
	}

	private int getDotCount() {
		return pager == null ? 0 : pager.getPageCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getDotCount();
		// For example, 3 pages at density 1 give 3*6 + 2*6 = 30 px, plus padding; zero pages give
		// 0 rather than a negative width of minus one gap.
		float dots = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap;
		int width = (int) Math.ceil(dots) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getDotCount();
		if (count == 0) {
			return;
		}
		int current = pager.getCurrentPage();
		float dots = count * 2 * radius + (count - 1) * gap;
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Puts x on the first dot's centre so the row is centred in the padded area; a view
		// narrower than the row makes the offset negative, and the row then spills evenly past
		// both sides.
		float x = getPaddingLeft() + (innerWidth - dots) / 2 + radius;
		float y = getPaddingTop() + innerHeight / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? CURRENT_COLOR : OTHER_COLOR);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + gap;
		}
	}
}
