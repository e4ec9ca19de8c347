/*
 * True only when the string is non-null and has at least one character.
 */
package com.mibedor.android.util;

public class StringUtil {

	public static boolean notNullorEmpty(String str) {
		return str != null && !str.isEmpty();
	}
}
