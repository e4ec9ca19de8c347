/*
 * Lets Universal Image Loader pause image loads during scroll or fling while sharing the list's
 * scroll events with other listeners.
 */
package com.mibedor.android.ui.list;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Universal Image Loader's pause-on-scroll, as one of TCCGOnScrollListener's listeners.
 */
public class UILTCCGPauseOnScrollListener extends PauseOnScrollListener implements ITCCGOnScrollListener {

	public UILTCCGPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
	}

	/**
	 * Nothing to reset: this class keeps no scroll state of its own.
	 */
	@Override
	public void reset() {
	}
}
