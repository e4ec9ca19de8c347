package com.mibedor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One SharedPreferences file. Strings are kept as they are, every other value as JSON text.
 * A key never saved reads as 0 or false for the boxed primitives, as null for other types,
 * and as an empty set from getSet. The Context is only used on the first read or write, so a
 * store can be built in a field initialiser.
 */
public abstract class BasePrefStore {

	private final Context context;
	private final String prefsName;
	private SharedPreferences preferences;

	public BasePrefStore(Context context, String prefsName) {
		this.context = context;
		this.prefsName = prefsName;
	}

	private SharedPreferences preferences() {
		if (preferences == null) {
			preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	@SuppressWarnings("unchecked")
	protected <T> T getObject(String key, Class<T> type) {
		String stored = preferences().getString(key, null);
		if (stored == null) {
			return defaultValue(type);
		}
		if (type == String.class) {
			return (T) stored;
		}
		try {
			return JSON.DeserializeAsObject(stored, type);
		} catch (IOException e) {
			e.printStackTrace();
			return defaultValue(type);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T defaultValue(Class<T> type) {
		if (type == Boolean.class) {
			return (T) Boolean.FALSE;
		}
		if (type == Long.class) {
			return (T) Long.valueOf(0);
		}
		if (type == Integer.class) {
			return (T) Integer.valueOf(0);
		}
		if (type == Double.class) {
			return (T) Double.valueOf(0);
		}
		if (type == Float.class) {
			return (T) Float.valueOf(0);
		}
		return null;
	}

	protected <T> List<T> getList(String key, Class<T> type) {
		return JSON.deserializeAsList(preferences().getString(key, null), type);
	}

	protected <T> Set<T> getSet(String key, Class<T> type) {
		List<T> list = getList(key, type);
		return list != null ? new HashSet<>(list) : new HashSet<T>();
	}

	protected void saveData(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}

	protected void saveData(String key, long value) {
		saveData(key, (Object) value);
	}

	protected void saveData(String key, int value) {
		saveData(key, (Object) value);
	}

	protected void saveData(String key, double value) {
		saveData(key, (Object) value);
	}

	protected void saveData(String key, float value) {
		saveData(key, (Object) value);
	}

	protected void saveData(String key, boolean value) {
		saveData(key, (Object) value);
	}

	/**
	 * A null value removes the key.
	 */
	protected void saveData(String key, Object value) {
		if (value == null) {
			preferences().edit().remove(key).apply();
			return;
		}
		try {
			saveData(key, JSON.SerializeAsString(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value is written to disk off the caller's thread (SharedPreferences.apply).
	 */
	protected void saveDataSerializeAsync(String key, Object value) {
		saveData(key, value);
	}

	public void clearPreferences() {
		preferences().edit().clear().apply();
	}
}
