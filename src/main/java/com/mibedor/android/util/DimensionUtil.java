/*
 * Converts sizes to pixels: dp by screen density, and design pixels by the screen's share of the
 * design canvas.
 */
package com.mibedor.android.util;

import android.content.Context;

/**
 * Design sizes are given on a 1080 x 1920 canvas and scaled to the screen.
 */
public class DimensionUtil {

	private static final int DESIGN_WIDTH = 1080;
	private static final int DESIGN_HEIGHT = 1920;

	public static float convertDpToPixel(float dp, Context context) {
		// e.g. 16 dp at density 2.0 gives 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenProportionalWidth(Context context, int designPixels) {
		return getScreenProportionalWidth(context, designPixels, DESIGN_WIDTH);
	}

	public static int getScreenProportionalWidth(Context context, int designPixels, int designWidth) {
		// Multiplies before dividing so integer division loses little; e.g. 100 design px on a
		// 720-wide screen gives 72000 / 1080 = 66.
		return designPixels * Screen.getInstance(context).width() / designWidth;
	}

	public static int getScreenProportionalHeight(Context context, int designPixels) {
		return designPixels * Screen.getInstance(context).height() / DESIGN_HEIGHT;
	}
}
