/*
 * Gives the device two identifiers: a random UUID the app makes and keeps in its own preferences
 * file, and the system's ANDROID_ID setting.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdentifierUtil {

	private static final String PREFS_NAME = "DeviceIdentifierUtil";
	private static final String UUID_KEY = "uuid";

	/**
	 * A random id made on the first call and kept for the life of the install.
	 */
	public static synchronized String generateUuid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = preferences.getString(UUID_KEY, null);
		// The method is synchronized, so only the first caller makes a UUID; commit writes it to
		// disk before returning, and later callers read it back.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(UUID_KEY, uuid).commit();
		}
		return uuid;
	}

	public static String getAndroidDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
