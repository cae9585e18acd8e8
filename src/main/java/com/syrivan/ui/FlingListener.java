/*
 * Turns horizontal flings on a view into onFlingLeft or onFlingRight calls. Set as a view's touch
 * listener, it feeds each MotionEvent to a GestureDetector, which calls back into this object.
 * Subclasses supply only the two direction handlers.
 */
package com.syrivan.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class FlingListener implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * These are pixel distances between the down and up events, and a velocity in pixels per
	 * second as GestureDetector reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureDetector = new GestureDetector(this);

	protected FlingListener() {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector claim the gesture, so later moves arrive and a
		// fling can be detected.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Example: down at (100,300), up at (10,320). The vertical drift of 20 is under 250
			// and the leftward travel of 90 is over 80. With a velocityX of -500 (absolute 500,
			// over 200), onFlingLeft runs.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onFlingLeft();

			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onFlingRight();
			}
		} catch (Exception e) {
		}
		// Flings are never reported as consumed.
		return false;
	}

	public abstract void onFlingRight();

	public abstract void onFlingLeft();

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}

}
