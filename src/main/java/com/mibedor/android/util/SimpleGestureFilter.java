/*
 * Feeds an activity's touch events through a GestureDetector and reports double taps, and flings
 * long and fast enough, as one of four directions to a listener. The activity has to pass each
 * event to onTouchEvent, since the detector sees nothing else.
 */
package com.mibedor.android.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns an activity's touch events into swipes (by direction) and double taps.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	/**
	 * Pixels of travel and pixels per second of fling velocity; both must be exceeded.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	public interface SimpleGestureListener {
		void onDoubleTap();

		boolean onSwipe(int direction);
	}

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
		this.detector = new GestureDetector(activity, this);
		this.listener = listener;
	}

	/**
	 * Returns whether the detector consumed the event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		// Guards against a fling reported without one of its events.
		if (start == null || end == null) {
			return false;
		}
		float dx = end.getX() - start.getX();
		float dy = end.getY() - start.getY();
		// The larger displacement picks the axis, and only that axis's distance and speed are
		// checked; e.g. dx 150, dy -40, velocityX 800 gives SWIPE_RIGHT.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
				return listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
			}
		} else if (Math.abs(dy) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
			// Screen y grows downward, so a positive dy is SWIPE_DOWN.
			return listener.onSwipe(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		listener.onDoubleTap();
		// Every double tap is consumed.
		return true;
	}
}
