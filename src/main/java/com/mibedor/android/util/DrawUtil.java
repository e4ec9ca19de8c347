/*
 * Draws a rectangular border around a view onto a canvas.
 */
package com.mibedor.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DrawUtil {

	/**
	 * Strokes the view's outline, inside its bounds.
	 */
	public static void drawBorders(View view, Canvas canvas, Paint paint) {
		// A stroke is centred on the rectangle's edge, so an inset of half its width keeps all of
		// it inside; width 4 puts the edges at 2 and width - 2.
		float inset = paint.getStrokeWidth() / 2;
		canvas.drawRect(inset, inset, view.getWidth() - inset, view.getHeight() - inset, paint);
	}
}
