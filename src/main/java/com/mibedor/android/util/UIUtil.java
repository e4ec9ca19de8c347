/*
 * Sets view backgrounds, including a plain colour that switches to a feedback colour on press or
 * focus.
 */
package com.mibedor.android.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class UIUtil {

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		// setBackgroundDrawable exists on every API level, unlike setBackground, which needs API
		// 16.
		view.setBackgroundDrawable(drawable);
	}

	public static void setBackground(View view, int feedbackColor, int backgroundColor) {
		setBackground(view, getFeedbackStateColorListDrawable(feedbackColor, backgroundColor));
	}

	/**
	 * The feedback colour while pressed or focused, the background colour otherwise.
	 */
	public static Drawable getFeedbackStateColorListDrawable(int feedbackColor, int backgroundColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(feedbackColor));
		drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(feedbackColor));
		// A StateListDrawable takes the first state set that matches, so this empty, match-all set
		// must come last.
		drawable.addState(new int[]{}, new ColorDrawable(backgroundColor));
		return drawable;
	}
}
