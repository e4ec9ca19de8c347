package com.mibedor.android.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;

public class ColorUtil {

	/**
	 * Kept from the first call with a Context, for the overload without one.
	 */
	private static Context appContext;

	public static int color(Context context, @ColorRes int colorRes) {
		appContext = context.getApplicationContext();
		return context.getResources().getColor(colorRes);
	}

	/**
	 * The resource colour with its alpha set to alpha (0 to 1) of full.
	 */
	public static int color(Context context, @ColorRes int colorRes, float alpha) {
		return withAlpha(color(context, colorRes), alpha);
	}

	public static int color(@ColorRes int colorRes, float alpha) {
		return color(appContext, colorRes, alpha);
	}

	private static int withAlpha(int color, float alpha) {
		return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
	}
}
