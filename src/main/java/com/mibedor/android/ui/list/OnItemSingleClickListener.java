/*
 * Item-click listener that drops clicks arriving within 600 ms of the previous one and passes the
 * rest to onSingleItemClick.
 */
package com.mibedor.android.ui.list;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemSingleClickListener implements AdapterView.OnItemClickListener {

	private static final long MIN_CLICK_INTERVAL = 600;
	private long lastClickTime;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		long currentClickTime = SystemClock.uptimeMillis();
		long elapsedTime = currentClickTime - lastClickTime;
		// Every click updates lastClickTime, dropped or not, so tapping every 500 ms passes only
		// the first tap; starting from 0, the first click passes once uptime exceeds 600 ms.
		lastClickTime = currentClickTime;

		// Ignore clicks that follow the previous one too quickly
		if (elapsedTime <= MIN_CLICK_INTERVAL) {
			return;
		}
		onSingleItemClick(adapterView, view, position, id);
	}

	public abstract void onSingleItemClick(AdapterView<?> adapterView, View view, int position, long id);

}
