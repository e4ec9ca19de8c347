package com.mibedor.android.ui.list;

import android.animation.Animator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.util.AdapterViewUtil;

/**
 * Animates the removal of items from a ListView backed by an ArrayAdapter.
 */
public class ListViewManipulator {

	// Animation durations in milliseconds
	private static final int SWIPE_DURATION = 250;
	private static final int MOVE_DURATION = 300;

	private ListView mListView;

	// Adapter with all data
	private ArrayAdapter mArrayAdapter;

	public ListViewManipulator(ListView listView, ArrayAdapter arrayAdapter) {
		mListView = listView;
		mArrayAdapter = arrayAdapter;
	}

	public void animateItemRemoval(final View viewToRemove) {

		// The list stays disabled until the slide-up animation in animateRemoval ends or is
		// cancelled, blocking taps on half-moved rows.
		mListView.setEnabled(false);

		viewToRemove.animate()
				.setDuration(SWIPE_DURATION)
				.alpha(0)
				.translationX(viewToRemove.getWidth())
				.setListener(new Animator.AnimatorListener() {

					@Override public void onAnimationStart(Animator animator) {

					}

					@Override public void onAnimationEnd(Animator animator) {
						// The view's animator keeps its listener, so it is cleared here: a later
						// slide-up of the recycled view must not remove another item.
						viewToRemove.animate().setListener(null);
						// Alpha and translation are restored before removal because the same view
						// object may be recycled for another row.
						viewToRemove.setAlpha(1);
						viewToRemove.setTranslationX(0);
						animateRemoval(viewToRemove);
					}

					@Override public void onAnimationCancel(Animator animator) {
						// A cancel is followed by an end; clearing the listener keeps it to one
						// removal.
						viewToRemove.animate().setListener(null);
						viewToRemove.setAlpha(1);
						viewToRemove.setTranslationX(0);
						animateRemoval(viewToRemove);
					}

					@Override public void onAnimationRepeat(Animator animator) {

					}
				});

	}

	/**
	 * Removes the item from the adapter and slides the following items up to fill the gap.
	 */
	private void animateRemoval(final View viewToRemove) {
		// Position is read before the adapter changes; afterwards the view may map to a different
		// item.
		final int itemToRemovePos = AdapterViewUtil.getPositionForView(this.mListView, viewToRemove);
		mArrayAdapter.remove(mArrayAdapter.getItem(itemToRemovePos));

		// Following rows move up by one row height plus divider, e.g. 120 px row + 2 px divider =
		// 122 px.
		final int delta = viewToRemove.getHeight() + mListView.getDividerHeight();
		final ViewTreeObserver observer = this.mListView.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Listener removes itself so the offset runs only on the first layout after
				// removal.
				observer.removeOnPreDrawListener(this);
				boolean firstAnimation = true;
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View child = mListView.getChildAt(i);
					int position = AdapterViewUtil.getPositionForView(mListView, child);
					// Rows at or after the removed index now hold the items that were below it, so
					// they start shifted down by delta and slide to 0.
					if (position >= itemToRemovePos) {
						// Animate child up to fill the gap of removed item
						child.setTranslationY(delta);

						child.animate()
							.setDuration(MOVE_DURATION)
							.translationY(0);

						// Only one animation re-enables the list. If no row qualifies, e.g. the
						// last item was removed, the list is enabled below.
						if (firstAnimation) {
							child.animate().setListener(new Animator.AnimatorListener() {
								@Override public void onAnimationEnd(Animator animation) {
									mListView.setEnabled(true);
								}

								@Override public void onAnimationStart(Animator animator) {
								}

								@Override public void onAnimationCancel(Animator animator) {
									mListView.setEnabled(true);
								}

								@Override public void onAnimationRepeat(Animator animator) {
								}
							});
							firstAnimation = false;
						}
					}
				}
				if (firstAnimation) {
					mListView.setEnabled(true);
				}
				return true;
			}
		});

	}
}
