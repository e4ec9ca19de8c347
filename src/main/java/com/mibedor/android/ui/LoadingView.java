/*
 * Contract for views whose loading indication callers switch on and off.
 */
package com.mibedor.android.ui;

public interface LoadingView {

	void startLoading();

	void stopLoading();
}
