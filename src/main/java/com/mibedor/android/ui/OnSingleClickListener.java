package com.mibedor.android.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

	/**
	 * Milliseconds; by default a click at 600 ms or less after the previous one is ignored.
	 */
	private static final long MIN_CLICK_INTERVAL = 600;
	private final long minClickInterval;
	private long lastClickTime;

	public OnSingleClickListener() {
		this(MIN_CLICK_INTERVAL);
	}

	public OnSingleClickListener(long minClickInterval) {
		this.minClickInterval = minClickInterval;
	}

	@Override
	public void onClick(View view) {
		long currentClickTime = SystemClock.uptimeMillis();
		long elapsedTime = currentClickTime - lastClickTime;
		lastClickTime = currentClickTime;

		// Ignore clicks that follow the previous one too quickly
		if (elapsedTime <= minClickInterval) {
			return;
		}
		onSingleClick(view);
	}

	public abstract void onSingleClick(View view);
}
