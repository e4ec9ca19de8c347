/*
 * Base RelativeLayout for loading indicators: it passes the three standard view constructors to
 * RelativeLayout and leaves startLoading and stopLoading from LoadingView to subclasses.
 */
package com.mibedor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbstractRLLoadingView extends RelativeLayout implements LoadingView {


	public AbstractRLLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbstractRLLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractRLLoadingView(Context context) {
		super(context);
	}


}
