package com.mibedor.android.ui.list;

import android.widget.AbsListView;

/**
 * Asks for the next page once the last visible item comes within visibleThreshold items of the
 * end, and again only after the list has grown.
 */
public class EndlessScrollListener implements ITCCGOnScrollListener {

	public interface EndlessScrollCallback {
		void onLoadMore(int page, int totalItemsCount);
	}

	private final int visibleThreshold;
	private final EndlessScrollCallback callback;
	private int currentPage;
	private int previousTotalItemCount;
	private boolean loading;

	public EndlessScrollListener(int visibleThreshold, EndlessScrollCallback callback) {
		this.visibleThreshold = visibleThreshold;
		this.callback = callback;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			callback.onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void reset() {
		currentPage = 0;
		previousTotalItemCount = 0;
		loading = false;
	}
}
