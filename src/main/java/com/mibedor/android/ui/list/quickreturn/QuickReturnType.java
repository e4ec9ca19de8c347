/*
 * Which views QuickReturnListViewOnScrollListener slides: header, footer, or both.
 */
package com.mibedor.android.ui.list.quickreturn;

public enum QuickReturnType {
	HEADER, FOOTER, BOTH
}
