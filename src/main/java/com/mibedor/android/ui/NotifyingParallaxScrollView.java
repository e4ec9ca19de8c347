/*
 * Moves the first child of the scroll view's content down by half of each scroll offset, so that
 * child seems to scroll at half speed, then passes every scroll change on to an optional listener.
 */
package com.mibedor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes and moves the first view of its content (the
 * header) at half the scroll speed.
 */
public class NotifyingParallaxScrollView extends ScrollView {

	private static final float PARALLAX_FACTOR = 0.5f;

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener onScrollChangedListener;

	public NotifyingParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Skipped unless the content is a ViewGroup with at least one child; e.g. scrolled to t =
		// 200, the header sits 100 px lower, so on screen it has risen only 100 px.
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
			((ViewGroup) getChildAt(0)).getChildAt(0).setTranslationY(t * PARALLAX_FACTOR);
		}
		// The header has already moved by the time the listener hears of the change.
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
