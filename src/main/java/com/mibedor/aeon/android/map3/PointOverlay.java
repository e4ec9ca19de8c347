/*
 * Image overlay with no behaviour of its own: both constructors only forward to ImageMapOverlay.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PointOverlay extends ImageMapOverlay {

	public PointOverlay(Context context) {
		super(context);
	}

	public PointOverlay(Context context, Drawable d, MapOverlayParams mapParams, RectF overlayRect) {
		super(context, d, mapParams, overlayRect);
	}

}
