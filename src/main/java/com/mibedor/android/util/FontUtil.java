/*
 * Loads typefaces from the app assets once per asset path and returns the cached Typeface on later
 * calls.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Utility class for Font related functions.
 *
 */
public class FontUtil {

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface getFont(final Context context, final String fontFile){
        // Locking the map makes the check-then-create step atomic, so two threads cannot both
        // create the same font.
        synchronized (cache) {
            if (!cache.containsKey(fontFile)) {
                final Typeface t = Typeface.createFromAsset(context.getAssets(), fontFile);
                cache.put(fontFile, t);
            }
            return cache.get(fontFile);
        }
    }
}
