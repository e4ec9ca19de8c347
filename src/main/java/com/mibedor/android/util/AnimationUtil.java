/*
 * Wrappers over the nineoldandroids ObjectAnimator, which sets the named float property of the
 * view, such as alpha or translationY, over time.
 */
package com.mibedor.android.util;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Each method starts an ObjectAnimator on the view's property and returns it; callers set
 * visibility themselves.
 */
public class AnimationUtil {

	public static Animator animate(View view, int duration, int startDelay, String property, Animator.AnimatorListener listener, float... values) {
		// One value animates from the property's current value to it; more values are passed
		// through in order.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
		animator.setDuration(duration);
		animator.setStartDelay(startDelay);
		// A null listener is skipped, which is how enterAnimate runs without one.
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
		return animator;
	}

	public static Animator enterAnimate(View view, int duration, int startDelay, String property, float... values) {
		return animate(view, duration, startDelay, property, null, values);
	}

	/**
	 * Same as animate; the listener lets the caller act, e.g. hide the view, once the exit ends.
	 */
	public static Animator exitAnimate(View view, int duration, int startDelay, String property, Animator.AnimatorListener listener, float... values) {
		return animate(view, duration, startDelay, property, listener, values);
	}
}
