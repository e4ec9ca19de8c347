/*
 * Small static helpers for stream copying, random numbers and US-style number formatting.
 */
package com.mibedor.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Locale;

public class GeneralUtil {

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes=new byte[12 * 1024];
		while (true) {
			int count = is.read(bytes, 0, bytes.length);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}
	
	/**
	 * Both ends are inclusive: for 1 and 6, Math.random()*6 truncates to 0..5, then adding 1 gives
	 * 1..6.
	 */
	public static int getRandomNumberBtw(int start, int end){
		return (int)(Math.random()*(end - start + 1)) + start;
	}
	
	public static double getRandomDoubleBtw(double start, double end){
		return Math.random()*(end - start) + start;
	}
	
	public static String getCommaSeperatedNumber(int number){
		
		// Locale.US fixes the comma grouping regardless of device locale, so 1234567 becomes
		// "1,234,567".
		return NumberFormat.getNumberInstance(Locale.US).format(number);
	
	}
}
