/*
 * Fans each scroll event and each reset out to a list of child scroll listeners, in the order they
 * were added. Three enable methods each build one kind of child and remove any earlier child of
 * that kind first. As a result, the list holds at most one pause-on-scroll, one endless-scroll and
 * one quick-return listener.
 */
package com.mibedor.android.ui.list;

import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedor.android.ui.list.quickreturn.QuickReturnListViewOnScrollListener;
import com.mibedor.android.ui.list.quickreturn.QuickReturnType;

import java.util.LinkedList;
import java.util.List;

public class TCCGOnScrollListener implements ITCCGOnScrollListener {

	/**
	 * Kept in insertion order; re-enabling a kind moves its new listener to the end, so the order
	 * follows the latest enable calls.
	 */
	private List<ITCCGOnScrollListener> onScrollListenerList;
	private UILTCCGPauseOnScrollListener pauseOnScrollListener;
	private EndlessScrollListener endlessScrollListener;
	private QuickReturnListViewOnScrollListener quickReturnListViewOnScrollListener;

	public TCCGOnScrollListener() {
		onScrollListenerList = new LinkedList<>();
	}

	@Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Iterates the live list without copying, so a child must not call an enable method from
		// inside a callback, or the iteration throws ConcurrentModificationException.
		for (ITCCGOnScrollListener onScrollListener : onScrollListenerList) {
			onScrollListener.onScrollStateChanged(absListView, scrollState);
		}
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (ITCCGOnScrollListener onScrollListener : onScrollListenerList) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void reset() {
		for (ITCCGOnScrollListener onScrollListener : onScrollListenerList) {
			onScrollListener.reset();
		}
	}

	public void enablePauseOnScroll(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		// Removing the previous instance first keeps a single pause listener; without it, each
		// call would add one more listener reacting to the same scroll events.
		if (pauseOnScrollListener != null) {
			onScrollListenerList.remove(pauseOnScrollListener);
		}
		pauseOnScrollListener = new UILTCCGPauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
		onScrollListenerList.add(pauseOnScrollListener);
	}

	public void enableEndlessScroll(int visibleThreshold, EndlessScrollListener.EndlessScrollCallback endlessScrollCallback){
		if (endlessScrollListener != null) {
			onScrollListenerList.remove(endlessScrollListener);
		}
		endlessScrollListener = new EndlessScrollListener(visibleThreshold, endlessScrollCallback);
		onScrollListenerList.add(endlessScrollListener);
	}

	public void enableQuickReturnListView(QuickReturnType quickReturnType, View headerView, int headerTranslation, View footerView, int footerTranslation, boolean canSlideInIdleScrollState){
		if (quickReturnListViewOnScrollListener != null) {
			onScrollListenerList.remove(quickReturnListViewOnScrollListener);
		}
		// The header and footer translations pass through unchanged; the idle-state sliding flag
		// is set before the listener joins the list, so it applies from the first event.
		quickReturnListViewOnScrollListener = new QuickReturnListViewOnScrollListener(quickReturnType, headerView, headerTranslation, footerView, footerTranslation);
		quickReturnListViewOnScrollListener.setCanSlideInIdleScrollState(canSlideInIdleScrollState);
		onScrollListenerList.add(quickReturnListViewOnScrollListener);
	}
}
