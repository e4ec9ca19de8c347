package com.mibedor.android.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectionUtil {

	/**
	 * True when at least one of the items equals an element of the collection, ignoring case.
	 */
	public static boolean containsSingleItemCaseInsensitive(Collection<String> collection, Collection<String> items) {
		for (String item : items) {
			for (String element : collection) {
				if (element != null && element.equalsIgnoreCase(item)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps the first of equal items, in the list's order.
	 */
	public static <T> List<T> removeDuplicatesFromList(List<T> list) {
		return new ArrayList<>(new LinkedHashSet<>(list));
	}
}
