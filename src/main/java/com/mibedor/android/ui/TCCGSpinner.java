/*
 * Spinner with two hooks around the platform Spinner's own behaviour. It tells an optional
 * listener when the user clicks to open it. When enabled, it also re-delivers onItemSelected for a
 * programmatic selection of the item that is already selected. Otherwise it behaves like the
 * platform Spinner.
 */
package com.mibedor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class TCCGSpinner extends Spinner {

	/**
	 * False by default, so same-item selections stay silent, as in the plain Spinner, until
	 * setEnableSameSelectionNotify(true) is called.
	 */
	private boolean enableSameSelectionNotify;

	/**
	 * Optional; while it is null, performClick only does the platform's work.
	 */
	private OnSpinnerEventsListener mListener;

	public TCCGSpinner(Context context) {
		super(context);
	}

	public TCCGSpinner(Context context, int mode) {
		super(context, mode);
	}

	public TCCGSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TCCGSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
	}

	public TCCGSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isEnableSameSelectionNotify() {
		return enableSameSelectionNotify;
	}

	public void setEnableSameSelectionNotify(boolean enableSameSelectionNotify) {
		this.enableSameSelectionNotify = enableSameSelectionNotify;
	}

	public OnSpinnerEventsListener getmListener() {
		return mListener;
	}

	public void setmListener(OnSpinnerEventsListener mListener) {
		this.mListener = mListener;
	}

	public interface OnSpinnerEventsListener {

		void onStoreLocationSpinnerOpened();
	}

	@Override
	public boolean performClick() {
		// Called before super.performClick(), so the listener runs before the spinner opens its
		// choices.
		if (mListener != null) {
			mListener.onStoreLocationSpinnerOpened();
		}

		return super.performClick();
	}

	@Override
	public void setSelection(int position) {
		// Must be computed before super.setSelection changes the selection, e.g. with item 2
		// selected, setSelection(2) gives true and setSelection(3) gives false.
		boolean isSameSelection = position == getSelectedItemPosition();

		super.setSelection(position);

		if (isSameSelection && enableSameSelectionNotify) {
			// Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
			AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
			if (onItemSelectedListener != null) {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		// Same check as the one-argument form; animate only affects the platform's own update.
		boolean isSameSelection = position == getSelectedItemPosition();

		super.setSelection(position, animate);

		if (isSameSelection && enableSameSelectionNotify) {
			// Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
			AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
			if (onItemSelectedListener != null) {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
	}

}
