/*
 * Pause and resume callbacks for fragments that implement this interface.
 */
package com.mibedor.aeon.android;

public interface FragmentLifecycle {
    public void onPauseFragment();
    public void onResumeFragment();
}
