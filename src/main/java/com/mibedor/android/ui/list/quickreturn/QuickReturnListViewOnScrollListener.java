/*
 * Hides and shows a list's header and footer by scroll direction. onScroll compares the first
 * visible item and its top edge with the previous call, slides the views out on a downward scroll
 * and in on an upward one, and saves the new position for the next call. quickReturnType picks
 * which views move. reset, or an idle scroll state when allowed, brings them back.
 */
package com.mibedor.android.ui.list.quickreturn;

import android.view.View;
import android.widget.AbsListView;

import com.mibedor.android.ui.list.ITCCGOnScrollListener;

/**
 * Slides the header and/or footer out of view while the list scrolls down and back in while it
 * scrolls up. The translations are where each view rests when hidden (the header's negative).
 */
public class QuickReturnListViewOnScrollListener implements ITCCGOnScrollListener {

	private final QuickReturnType quickReturnType;
	private final View headerView;
	private final int headerTranslation;
	private final View footerView;
	private final int footerTranslation;
	/**
	 * Off until set; when on, the views come back whenever scrolling stops.
	 */
	private boolean canSlideInIdleScrollState;
	private int previousFirstVisibleItem;
	private int previousTop;

	public QuickReturnListViewOnScrollListener(QuickReturnType quickReturnType, View headerView, int headerTranslation,
			View footerView, int footerTranslation) {
		this.quickReturnType = quickReturnType;
		this.headerView = headerView;
		this.headerTranslation = headerTranslation;
		this.footerView = footerView;
		this.footerTranslation = footerTranslation;
	}

	public void setCanSlideInIdleScrollState(boolean canSlideInIdleScrollState) {
		this.canSlideInIdleScrollState = canSlideInIdleScrollState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (canSlideInIdleScrollState && scrollState == SCROLL_STATE_IDLE) {
			slide(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With no child there is no top edge to compare, so the saved position stays as it was.
		if (view.getChildCount() == 0) {
			return;
		}
		int top = view.getChildAt(0).getTop();
		// Within one item, a top edge moving up means the content moved up; e.g. item 3 at top -10
		// after -4 counts as down.
		boolean scrolledDown = firstVisibleItem > previousFirstVisibleItem
				|| (firstVisibleItem == previousFirstVisibleItem && top < previousTop);
		boolean scrolledUp = firstVisibleItem < previousFirstVisibleItem
				|| (firstVisibleItem == previousFirstVisibleItem && top > previousTop);
		if (scrolledDown) {
			slide(true);
		} else if (scrolledUp) {
			slide(false);
		}
		// Saved after sliding; with the same item and the same top, neither direction holds and
		// nothing moves.
		previousFirstVisibleItem = firstVisibleItem;
		previousTop = top;
	}

	private void slide(boolean hide) {
		// FOOTER leaves the header alone and HEADER leaves the footer; BOTH moves both.
		if (headerView != null && quickReturnType != QuickReturnType.FOOTER) {
			headerView.animate().translationY(hide ? headerTranslation : 0);
		}
		if (footerView != null && quickReturnType != QuickReturnType.HEADER) {
			footerView.animate().translationY(hide ? footerTranslation : 0);
		}
	}

	@Override
	public void reset() {
		previousFirstVisibleItem = 0;
		previousTop = 0;
		// Brings the views back so a refilled list starts with them shown.
		slide(false);
	}
}
