/*
 * Vouchers a spin can award, each tied to the drawable resource used for its image.
 */
package com.mibedor.aeon.android.spinwin;

import com.mibedor.aeon.android.R;

public enum Voucher {
	FOCUS_POINT(R.drawable.spinwin_focus),
	TONY_MOLY(R.drawable.spinwin_tony);

	public int imageResourceId;

	Voucher(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
}
