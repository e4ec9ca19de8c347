/*
 * Scroll listener with a reset call, so composite listeners can reset members.
 */
package com.mibedor.android.ui.list;

import android.widget.AbsListView;

public interface ITCCGOnScrollListener extends AbsListView.OnScrollListener {

	void reset();
}
