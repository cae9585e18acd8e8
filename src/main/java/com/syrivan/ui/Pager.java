package com.syrivan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row of pages shown one at a time. A horizontal drag moves the row and on release it settles on
 * the nearest page, or after a fling on the page the fling heads to. Each page is centred in a slot
 * as wide as the pager. The listener hears of page and page count changes.
 */
public class Pager extends ViewGroup {

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastX;
	private boolean dragging;

	private int currentPage;
	private OnPageChangeListener onPageChangeListener;

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	/** Appends a page after the last one. */
	public void addPage(View page) {
		addView(page);
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageCountChange(this);
		}
	}

	/** Removes every page and goes back to the first slot. */
	public void removeAllPages() {
		removeAllViews();
		scroller.forceFinished(true);
		scrollTo(0, 0);
		boolean moved = currentPage != 0;
		currentPage = 0;
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageCountChange(this);
			if (moved) {
				onPageChangeListener.onPageChange(this);
			}
		}
	}

	public int getPageCount() {
		return getChildCount();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	/** Clamps page to the pages there are; tells the listener when it differs from the current one. */
	private void changePage(int page) {
		page = Math.max(0, Math.min(getPageCount() - 1, page));
		if (page != currentPage) {
			currentPage = page;
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageChange(this);
			}
		}
	}

	private int getPageWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** Scrolls smoothly to the page's slot. */
	private void settleOn(int page) {
		changePage(page);
		int dx = currentPage * getPageWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0);
		removeCallbacks(settleStep);
		postOnAnimation(settleStep);
	}

	/** Moves one animation frame towards the page being settled on. */
	private final Runnable settleStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	/** As large as the largest page, unless the parent fixes the size. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			width = Math.max(width, child.getMeasuredWidth());
			height = Math.max(height, child.getMeasuredHeight());
		}
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		height = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageWidth = getPageWidth();
		int pageHeight = b - t - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + i * pageWidth + (pageWidth - child.getMeasuredWidth()) / 2;
			int top = getPaddingTop() + (pageHeight - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		if (scroller.isFinished() && !dragging) {
			scrollTo(currentPage * pageWidth, 0);
		}
	}

	/** Takes the gesture over from the pages and the parent once it becomes a horizontal drag. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A touch during the settle animation stops it where it is and drags from there.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getPageCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			if (dragging) {
				int maxScroll = (getPageCount() - 1) * getPageWidth();
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				// The page whose slot starts at or left of the view's left edge.
				int pageWidth = getPageWidth();
				int pageOnLeft = pageWidth > 0 ? getScrollX() / pageWidth : currentPage;
				if (velocity < -minFlingVelocity) {
					settleOn(pageOnLeft + 1);
				} else if (velocity > minFlingVelocity) {
					settleOn(pageOnLeft);
				} else {
					settleOn(nearestPage());
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settleOn(nearestPage());
			}
			endDrag();
			break;
		}
		return true;
	}

	private void startDragIfHorizontal(MotionEvent ev) {
		if (dragging) {
			return;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy) {
			dragging = true;
			lastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private int nearestPage() {
		int pageWidth = getPageWidth();
		return pageWidth > 0 ? (getScrollX() + pageWidth / 2) / pageWidth : currentPage;
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
