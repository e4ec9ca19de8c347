/*
 * Caches screen dimensions in a lazily created singleton and offers static density helpers; the
 * first context passed to getInstance fixes the stored size, and later calls ignore their
 * argument.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Screen {

	public enum Orientation {
		LANDSCAPE, PORTRAIT;
	}

	private static Screen screen;
	private final int screenHeight;
	private final int screenWidth;
	private final Context context;

	private Screen(Context context) {
		// Keeps the application context, which the singleton holds for its whole life for
		// orientation lookups.
		this.context = context.getApplicationContext();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
				
		// Width is always the shorter side and height the longer, measured once at creation; in
		// portrait the status bar allowance is ceil(25 * density), e.g. 38 px at density 1.5.
		if (display.getWidth() < display.getHeight()) {
			this.screenWidth = display.getWidth();
			// in portrait, leave out the status bar at the top
			this.screenHeight = display.getHeight() - (int) Math
					.ceil(25 * context.getResources().getDisplayMetrics().density);
		} else {
			// In landscape the sides are swapped so the values match portrait, without the status
			// bar deduction.
			this.screenWidth = display.getHeight();
			this.screenHeight = display.getWidth();
		}
	}

	public static Screen getInstance(Context context) {
		if (screen == null) {
			screen = new Screen(context);
		}
		return screen;
	}

	public int height() {
		return this.screenHeight;
	}

	public int width() {
		return this.screenWidth;
	}

	/**
	 * Gets the orientation of the screen from the current configuration.
	 * 
	 * @return LANDSCAPE if the configuration is landscape, otherwise PORTRAIT
	 */
	public Orientation getScreenOrientation() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE
				: Orientation.PORTRAIT;
	}

	public static float getScreenDPScaleFactor(final WindowManager wm) {
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	public static int getScreenDensity(final WindowManager wm) {
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	public static Point getDPPointFromPixel(final WindowManager wm,
			final Point pixelPoint) {
		double div = getScreenDensity(wm);

		// Divides by densityDpi/160, the scale against the 160 dpi baseline; at 320 dpi a pixel
		// point (200, 100) becomes (100, 50).
		Point dpPoint = new Point(
				(int) Math.round(pixelPoint.x / (div / 160f)),
				(int) Math.round(pixelPoint.y / (div / 160f)));
		return dpPoint;

	}

	public enum ImageSetType {
		Image_Set_1280, Image_Set_800;
	}
}
